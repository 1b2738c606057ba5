/*
 * Robolectric tests of MainActivity, run on AppTest's server replacement. The first test runs with
 * no server: it checks each tab's header, the header art's contrast, the user icon's jump to the
 * mine tab, and the 招商 filter after recreation. The second test checks province picking: a
 * cancelled pick, a real pick that stores the code, broadcasts a reset and reloads the shops, and
 * a pick made before the provinces reply. It ends by checking that a destroyed screen ignores
 * MAIN_BROADCAST.
 */
package com.ixtalin.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.ShopEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

public class MainActivityTest extends AppTest {

    @Test
    public void tabsShowTheirPagesAndHeaders() throws Exception {
        // Every request fails to connect here, so what the header and pages show cannot come from
        // server data.
        noServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        waitFor("the pages", () -> pager.getAdapter() != null);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.tab_bar);
        NavigationBar nav = main.navigationBar;
        // Indexed by tab. Tab 0 has no title; its header shows the logo and the province text
        // instead, and both are checked after the loop.
        String[] titles = {null, "资讯", "招商", "品牌", "个人中心"};
        // Counting down makes tab 0 the last one picked, so the checks after the loop see the
        // first tab's header.
        for (int tab = 4; tab >= 0; tab--) {
            bar.selectTab(tab);
            // The condition always holds, so this only idles the main looper once to let the page
            // switch finish.
            waitFor("page", () -> true);
            assertEquals(tab, pager.getCurrentItem());
            assertNotNull(main.fragmentAdapter.getItem(tab).getView());
            if (titles[tab] != null) {
                assertEquals(View.VISIBLE, nav.getTitleTextView().getVisibility());
                assertEquals(titles[tab], nav.getTitleTextView().getText().toString());
            }
            // Only tab 2 (search) and tab 0 (user) carry a right icon; every other tab must show
            // none.
            int icon = tab == 2 ? R.drawable.ic_search : tab == 0 ? R.drawable.ic_user : 0;
            if (icon == 0) {
                assertNull(nav.getRightImageView().getDrawable());
            } else {
                assertEquals(icon, shadowOf(nav.getRightImageView().getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(View.VISIBLE, nav.getLogoImageView().getVisibility());
        int header = main.getResources().getColor(R.color.theme_color);
        for (ImageView art : new ImageView[]{nav.getLogoImageView(), nav.getRightImageView()}) {
            // One pixel is sampled from each icon's bitmap and compared with the theme colour of
            // the header.
            int centre = ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(24, 24);
            assertTrue(brightness(centre) < brightness(header) / 2);  // reads on the red header
        }
        assertEquals(View.GONE, nav.getTitleTextView().getVisibility());
        // The province name appears even though no server answered.
        assertEquals("福建省", nav.getLeftTextView().getText().toString());

        // On tab 0 the right icon is the user icon, which moves the pager to the mine tab 4.
        nav.getRightImageView().performClick();
        waitFor("the mine tab", () -> pager.getCurrentItem() == 4);
        assertEquals("个人中心", nav.getTitleTextView().getText().toString());

        // recreated, as on a rotation, the 招商 header still opens the shop filter
        MainActivity again = controller.recreate().get();
        // The recreated activity builds its own adapter, so the check waits for that adapter
        // rather than the old one.
        waitFor("the pages again", () -> again.fragmentAdapter != null);
        ((BottomNavigationBar) again.findViewById(R.id.tab_bar)).selectTab(2);
        waitFor("the 招商 page", () -> again.fragmentAdapter.getItem(2).getView().isShown());
        again.navigationBar.getRightImageView().performClick();
        waitFor("the filter sheet", () -> dialogText().contains("重置"));
    }

    /**
     * Weighted brightness in per-thousand parts: pure red (255, 0, 0) gives 255 * 299 / 1000 = 76,
     * and pure white gives 255.
     */
    private static int brightness(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    @Test
    public void provinceSwitchStoresReloadsAndTellsTheShopList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView province = main.navigationBar.getLeftTextView();
        waitFor("the first province", () -> "福建省".equals(province.getText().toString()));
        GridView newest = (GridView) main.findViewById(R.id.shop_grid_view);
        waitFor("the newest shops", () -> newest.getAdapter().getCount() > 0);
        String firstShop = ((ShopEntity) newest.getAdapter().getItem(0)).getSpcode();
        // Counts the SHOP_BROADCAST intents that arrive after registration; an array is used
        // because the anonymous receiver cannot change a local int.
        final int[] resets = {0};
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resets[0]++;
            }
        }, new IntentFilter(Constant.SHOP_BROADCAST));

        province.performClick();
        Intent open = nextStarted(ProvinceActivity.class);
        ProvinceActivity list = Robolectric.buildActivity(ProvinceActivity.class, open).setup().get();
        ListView rows = (ListView) inner(list.getWindow().getDecorView());
        // The adapter's count includes the list's header views, so they are taken off to count the
        // province rows.
        assertEquals(4, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        // The right icon closes the list without a pick; after that result the province must stay
        // the same and no reset may be sent.
        list.navigationBar.getRightImageView().performClick();
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("福建省", province.getText().toString());
        assertEquals(0, resets[0]);

        province.performClick();
        open = nextStarted(ProvinceActivity.class);
        list = Robolectric.buildActivity(ProvinceActivity.class, open).setup().get();
        rows = (ListView) inner(list.getWindow().getDecorView());
        // Picking row 2 must give 浙江省, store its code 330000, send one reset, and reload the
        // newest grid with a different first shop.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(main).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("浙江省", province.getText().toString());
        assertEquals("330000", main.sp.getString(Constant.provincecode, ""));
        waitFor("the shop-list reset", () -> resets[0] == 1);
        waitFor("the newest shops of 浙江省", () -> newest.getAdapter().getCount() > 0
                && !firstShop.equals(((ShopEntity) newest.getAdapter().getItem(0)).getSpcode()));

        // a pick before the provinces' reply: the pages, made with that reply, show the pick
        dropConnections();
        MainActivity early;
        try (ServerSocket silent = new ServerSocket(0)) {  // takes the request and never answers
            proxyTo(silent.getLocalPort());
            early = Robolectric.buildActivity(MainActivity.class).setup().get();
            early.navigationBar.getLeftTextView().performClick();
            // The province list is started for a result, so it shows up in the for-result record
            // of the new activity.
            open = shadowOf(early).getNextStartedActivityForResult().intent;
            list = Robolectric.buildActivity(ProvinceActivity.class, open).setup().get();
            rows = (ListView) inner(list.getWindow().getDecorView());
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            shadowOf(early).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            // While the provinces request hangs, the pick is taken but the pages are not built
            // yet.
            assertNull(early.fragmentAdapter);
        }
        // The pages get built only after the silent socket has been closed at the end of the try.
        waitFor("the pages", () -> early.fragmentAdapter != null);
        assertEquals("福建省", early.navigationBar.getLeftTextView().getText().toString());

        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.tab_bar);
        // The first activity is taken through pause, stop and destroy before the broadcast is
        // sent.
        controller.pause().stop().destroy();
        // sendBroadcastSync delivers to registered receivers before it returns, so the check on
        // the next line can follow at once.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(Constant.MAIN_BROADCAST).putExtra("position", "4"));
        assertEquals(0, bar.getCurrentSelectedPosition());  // a closed screen no longer hears it
    }

}
