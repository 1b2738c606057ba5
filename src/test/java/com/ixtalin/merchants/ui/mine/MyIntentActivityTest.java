/*
 * Tests the my-intents screen, whose pager holds a shop-intent list and a brand-intent list. The
 * test creates 21 of each through the app's API calls. On each list it checks the newest-first
 * first page, a load-more that fails and then succeeds, and the contents of the last row. On the
 * shop list it also checks that a row opens its shop and that an error reply is shown as a dialog.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.ui.merchants.ShopDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyIntentActivityTest extends MemberTest {

    @Test
    public void shopAndBrandIntentsAreListedPagedAndAShopIntentOpensItsShop() throws Exception {
        View mine = loggedIn();
        // Each pass adds one shop intent (YZS305) and one brand intent (YZS403); 21 of each
        // overflows the 20-row first page.
        for (int k = 1; k <= 21; k++) {
            call(API.YZS305, "spcode", String.format("SP%04d", k), "muid_name", "铺" + k, "muid", "",
                    "remark", "想租", "contactsname", "张三", "contactstel", "13800000000", "credentials", "f.zip");
            call(API.YZS403, "remark", "入驻", "contactsname", "李四" + k, "contactstel", "13800000001",
                    "credentials", "f.zip", "province", "", "city", "");
        }

        mine.findViewById(R.id.layout_intent).performClick();
        MyIntentActivity screen = Robolectric.buildActivity(MyIntentActivity.class,
                nextStarted(MyIntentActivity.class)).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        PullToRefreshListView shops = (PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.list_view);
        ListView shopList = (ListView) inner(shops);
        // The count includes the header row: 20 intents, led by the newest, shop 21.
        waitFor("the shop intents", () -> shopList.getAdapter().getCount() == 21);
        assertEquals("铺21", rowText(shopList, 0, R.id.tv_intent_title));
        assertEquals("待审核", rowText(shopList, 0, R.id.tv_intent_status));
        answerAll(500, "");
        refreshed(shops, false);
        serverBack();
        pullList(shops, false);
        // The retried load-more adds the one remaining intent, so row 20 is the oldest, SP0001.
        waitFor("the next shop intents", () -> shopList.getAdapter().getCount() == 22);
        assertEquals("铺位编号: SP0001", rowText(shopList, 20, R.id.tv_intent_sub));
        // Position 21 is data row 20, one past the header.
        shopList.performItemClick(null, 21, 21);
        Intent shop = nextStarted(ShopDetailActivity.class);
        assertEquals("SP0001", shop.getStringExtra("spcode"));
        assertEquals(2, shop.getIntExtra("msgType", 0));
        // A reply with returncode "1" carries its message in data.errMsg, and the screen shows
        // that message in a dialog.
        answerAll(200, "{\"returncode\":\"1\",\"data\":{\"errMsg\":\"系统维护中\"}}");
        refreshed(shops, true);
        assertTrue(dialogText().contains("系统维护中"));
        serverBack();

        // The brand button moves the pager to page 1, whose own list loads independently.
        screen.findViewById(R.id.btn_brand_intent).performClick();
        waitFor("the brand page", () -> pager.getCurrentItem() == 1);
        PullToRefreshListView brands = (PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.list_view);
        ListView brandList = (ListView) inner(brands);
        waitFor("the brand intents", () -> brandList.getAdapter().getCount() == 21);
        // The newest brand intent, the 21st, leads the list.
        assertEquals("联系人: 李四21 13800000001", rowText(brandList, 0, R.id.tv_intent_sub));
        answerAll(500, "");
        refreshed(brands, false);
        serverBack();
        pullList(brands, false);
        waitFor("the next brand intents", () -> brandList.getAdapter().getCount() == 22);
        assertEquals("品牌入驻", rowText(brandList, 20, R.id.tv_intent_title));
        // The final refresh fails while the server still answers 500; the test only requires the
        // refresh to end.
        answerAll(500, "");
        refreshed(brands, true);
    }
}
