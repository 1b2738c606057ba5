package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.ui.CommonWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MineFragmentTest extends MineTabTest {

    @Test
    public void myShopOpensTheTenantConsoleAndManagementTheInvestmentConsole() throws Exception {
        bindBeforeLogin("SB1001", "闽味小馆(榕城店)", "683214");
        openMineLoggedIn();
        mine.findViewById(R.id.layout_mine_mer).performClick();
        assertEquals(API.MYMER + "SB1001/" + Constant.Token, loadedConsole("我的商铺"));

        mine.findViewById(R.id.layout_mer_manage).performClick();
        assertEquals(API.MER_MGR + "10001/" + Constant.Token, loadedConsole("商户管理"));
    }

    @Test
    public void myShopWithSeveralMerchantsAsksWhichOne() throws Exception {
        bindBeforeLogin("SB1001", "闽味小馆(榕城店)", "683214", "SB1003", "童趣乐园(仓山店)", "240316");
        openMineLoggedIn();
        mine.findViewById(R.id.layout_mine_mer).performClick();
        waitFor("the chooser", () -> dialogText().contains("请选择商户|闽味小馆(榕城店)|童趣乐园(仓山店)|"));
        clickButton("童趣乐园(仓山店)");
        assertEquals(API.MYMER + "SB1003/" + Constant.Token, loadedConsole("我的商铺"));
    }

    /** The console the app opened: checks its title and hidden header, returns the url its WebView loaded. */
    private static String loadedConsole(String title) throws Exception {
        Intent intent = nextStarted(CommonWebActivity.class);
        assertEquals(title, intent.getStringExtra(Constant.WEB_TITLE));
        assertFalse(intent.getBooleanExtra(Constant.SHOW_NAV, true));
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
