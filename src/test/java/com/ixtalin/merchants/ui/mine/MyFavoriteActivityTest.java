/*
 * Tests the favourites screen, reached from the mine tab after a saved login. The test stores 21
 * shop favourites, one brand and one case through the app's own API call, then checks the mixed
 * list, paging, the type filters, and which detail screen each row opens. It ends with a failed
 * refresh, a retry after the server returns, and a pull-down that resets the list to its first
 * page.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.ui.brands.BrandDetailActivity;
import com.ixtalin.merchants.ui.home.CaseDetailActivity;
import com.ixtalin.merchants.ui.merchants.ShopDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFavoriteActivityTest extends MemberTest {

    @Test
    public void favouritesAreFilteredByTypePagedAndOpenTheirDetail() throws Exception {
        View mine = loggedIn();
        // Twenty-one shops are one more than fit on the first page, so a second page exists. Codes
        // run SP0001 to SP0021.
        for (int k = 1; k <= 21; k++) {
            call(API.YZS0008, "type", "A", "typeid", String.format("SP%04d", k), "title", "铺" + k, "remark", "", "pic", "");
        }
        call(API.YZS0008, "type", "B", "typeid", "PP002", "title", "品牌二", "remark", "<p>品牌介绍</p>", "pic", "");
        call(API.YZS0008, "type", "C", "typeid", "1036", "title", "案例", "remark", "", "pic", "");

        mine.findViewById(R.id.layout_favorite).performClick();
        MyFavoriteActivity screen = Robolectric.buildActivity(MyFavoriteActivity.class,
                nextStarted(MyFavoriteActivity.class)).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.list_view);
        ListView list = (ListView) inner(ptr);
        // Adapter counts include the pull-to-refresh header row, so 21 means 20 favourites. The
        // newest come first: the case, the brand, then shop 21.
        waitFor("the first page", () -> list.getAdapter().getCount() == 21);
        assertEquals("装修", rowText(list, 0, R.id.tv_favorite_type));
        assertEquals("品牌", rowText(list, 1, R.id.tv_favorite_type));
        assertEquals("铺位", rowText(list, 2, R.id.tv_favorite_type));
        assertEquals("铺21", rowText(list, 2, R.id.tv_favorite_title));

        pullList(ptr, false);
        // 24 is the header plus all 23 favourites, so the last data row (22) is the oldest shop.
        waitFor("the second page", () -> list.getAdapter().getCount() == 24);
        assertEquals("铺1", rowText(list, 22, R.id.tv_favorite_title));

        screen.findViewById(R.id.radio_btn_brand).performClick();
        // The brand filter leaves the header and one row; the remark is shown without its HTML
        // tags.
        waitFor("the brands", () -> list.getAdapter().getCount() == 2);
        assertEquals("品牌二", rowText(list, 0, R.id.tv_favorite_title));
        assertEquals("品牌介绍", rowText(list, 0, R.id.tv_favorite_remark).trim());
        // Position 1 is the first data row, because the header sits at 0.
        list.performItemClick(null, 1, 1);
        assertEquals("PP002", nextStarted(BrandDetailActivity.class).getStringExtra("ppcode"));

        screen.findViewById(R.id.radio_btn_paint).performClick();
        // The case list also has a count of 2, so the title is awaited too; otherwise the brand
        // list could pass the check.
        waitFor("the cases", () -> list.getAdapter().getCount() == 2 && "案例".equals(rowText(list, 0, R.id.tv_favorite_title)));
        list.performItemClick(null, 1, 1);
        assertEquals("1036", nextStarted(CaseDetailActivity.class).getStringExtra("caseId"));

        screen.findViewById(R.id.radio_btn_shop).performClick();
        // Row 19 is the last of the 20 shops on the first page, so checking its type confirms the
        // shop list has replaced the case list.
        waitFor("the shops", () -> list.getAdapter().getCount() == 21 && "铺位".equals(rowText(list, 19, R.id.tv_favorite_type)));
        list.performItemClick(null, 1, 1);
        Intent shop = nextStarted(ShopDetailActivity.class);
        assertEquals("SP0021", shop.getStringExtra("spcode"));
        assertEquals(1, shop.getIntExtra("msgType", 0));

        // With every reply failing, refreshed still requires the loading state to start and then
        // end.
        answerAll(500, "");
        refreshed(ptr, false);
        serverBack();
        pullList(ptr, false);
        // The retried second page adds the single remaining shop: 21 shops plus the header gives
        // 22.
        waitFor("the page that failed", () -> list.getAdapter().getCount() == 22);
        refreshed(ptr, true);
        assertEquals(21, list.getAdapter().getCount());
    }
}
