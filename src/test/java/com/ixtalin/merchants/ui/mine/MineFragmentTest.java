/*
 * Tests the mine tab in three states: logged out, logged in by a saved login, and logged in while
 * the follow-up member-info request failed. Logged out, every visible row answers with the "please
 * log in" dialog. Logged in, each row starts its own screen, and the two web rows carry built
 * URLs. Two further tests check a login whose member-info step fails, and a member type without
 * the management row who picks among several merchants.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.ui.CommonWebActivity;
import com.ixtalin.merchants.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;

public class MineFragmentTest extends MemberTest {
    /**
     * The row order matches the screens list in the logged-in test; entries 4 and 5 are the two
     * rows that open web pages.
     */
    private static final int[] ROWS = {R.id.layout_favorite, R.id.layout_intent, R.id.layout_brand,
            R.id.layout_mer_info, R.id.layout_mine_mer, R.id.layout_mer_manage, R.id.layout_person,
            R.id.layout_setting};

    @Test
    public void loggedOutEveryItemAsksToLogIn() throws Exception {
        View mine = page(openMain(4), 4).getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_head1).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_head2).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_mer_manage).getVisibility());
        for (int row : ROWS) {
            // The management row is hidden while logged out, so clicking it would not show the
            // dialog.
            if (row == R.id.layout_mer_manage) continue;
            // Dismissing the previous dialog keeps the wait below from passing on the dialog the
            // last row left showing.
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
            mine.findViewById(row).performClick();
            waitForDialog("您还未登录,请先登录");
        }
    }

    @Test
    public void savedLoginLogsInAndEveryItemOpensItsScreen() throws Exception {
        server.store().memberByPhone(PHONE).sbcodes.add("SB1001");
        View mine = loggedIn();
        assertEquals("账号: " + PHONE, ((TextView) mine.findViewById(R.id.tv_memberid)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_head1).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_head2).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_mer_manage).getVisibility());
        assertEquals("闽味小馆(榕城店)", Constant.UserEntity.getSbList().get(0).getSbname());

        List<Class<? extends Activity>> screens = Arrays.asList(MyFavoriteActivity.class,
                MyIntentActivity.class, BrandSettledActivity.class, MerchantInfoActivity.class,
                CommonWebActivity.class, CommonWebActivity.class, PersonInfoActivity.class, SettingActivity.class);
        // Indexed by i - 4: ROWS[4] (my merchant) takes the SB1001 URL and ROWS[5] (management)
        // takes the second URL, both ending with the current token.
        String[] urls = {API.MYMER + "SB1001/" + Constant.Token, API.MER_MGR + "10001/" + Constant.Token};
        for (int i = 0; i < ROWS.length; i++) {
            mine.findViewById(ROWS[i]).performClick();
            Intent intent = nextStarted(screens.get(i));
            if (screens.get(i) == CommonWebActivity.class) {
                assertEquals(urls[i - 4], intent.getStringExtra(Constant.WEB_URL));
            }
        }
    }

    @Test
    public void savedLoginWithoutTheMemberInfoStillAsksToLogInForTheShop() throws Exception {
        savedLogin();
        MainActivity screen;
        // Holding the store's lock keeps the server from answering while the main screen is built.
        synchronized (server.store()) {  // the provinces, with which the pages are made, wait
            screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Lets the held replies finish before the next step, so that the next lock catches the
        // mine page's login request.
        answered();
        synchronized (server.store()) {  // the login (YZS501) of the mine page waits
            waitFor("the mine page", () -> page(screen, 4).getView() != null);
        }
        answered();
        // Evicting pooled connections makes the next request open a new connection, which fails
        // once the server is gone.
        client().connectionPool().evictAll();
        noServer();  // the member info (YZS506) that follows the login fails
        waitForDialog("网络服务返回错误");
        // The login itself succeeded, so the member is set, yet the shop row still asks to log in
        // without the member info.
        assertEquals(PHONE, Constant.UserEntity.getPhone());
        page(screen, 4).getView().findViewById(R.id.layout_mine_mer).performClick();
        waitForDialog("您还未登录,请先登录");
    }

    /** Waits until the replies of the requests under way are in, without handling them. */
    private static void answered() throws Exception {
        // Polls the OkHttp dispatcher every 10 ms until no call is running or queued.
        Dispatcher d = client().dispatcher();
        while (d.runningCallsCount() + d.queuedCallsCount() > 0) Thread.sleep(10);
    }

    @Test
    public void otherMemberTypesHaveNoManagementRowAndPickAmongTheirMerchants() throws Exception {
        // Member type "0" hides the management row, and two bound merchants make the shop row ask
        // which one to open.
        server.store().memberByPhone(PHONE).membertype = "0";
        server.store().memberByPhone(PHONE).sbcodes.add("SB1001");
        server.store().memberByPhone(PHONE).sbcodes.add("SB1002");
        View mine = loggedIn();
        assertEquals(View.GONE, mine.findViewById(R.id.layout_mer_manage).getVisibility());

        mine.findViewById(R.id.layout_mine_mer).performClick();
        waitForDialog("请选择商户");
        assertTrue(dialogText().contains("闽味小馆(榕城店)"));
        clickInDialog("木棉服饰(东街店)");
        Intent web = nextStarted(CommonWebActivity.class);
        assertEquals(API.MYMER + "SB1002/" + Constant.Token, web.getStringExtra(Constant.WEB_URL));
        // The web page for a merchant opens without its navigation bar.
        assertFalse(web.getBooleanExtra(Constant.SHOW_NAV, true));
    }
}
