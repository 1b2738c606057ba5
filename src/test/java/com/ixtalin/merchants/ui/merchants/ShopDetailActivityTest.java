/*
 * Opens a shop's detail from the first row of the shop list. The first test checks the shop's
 * fields and the three radio tabs that swap the plan picture, the joining text and the mall info.
 * It also checks a picture inside the info text and the favourite toggle. The second test lets the
 * shop after the list has loaded but before the tap. The detail must then show the taken-down
 * alert and finish when that alert's negative button is pressed.
 */
package com.ixtalin.merchants.ui.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.ui.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class ShopDetailActivityTest extends ScreenTest {

    /** The detail of the shop list's first row, tapped once the shop is gone if asked. */
    private ActivityController<ShopDetailActivity> openFirstShop(boolean gone) throws Exception {
        ListView list = shopList(openMain(2));
        // The let comes after the list has loaded, so the row is still there to tap while the
        // detail's own load sees the shop as let.
        if (gone) let("SP0001");
        // Position 1 is the first shop, below the list's header.
        list.performItemClick(null, 1, 0);
        return Robolectric.buildActivity(ShopDetailActivity.class, nextStarted(ShopDetailActivity.class)).setup();
    }

    @Test
    public void detailShowsTheShopAndTogglesTheFavourite() throws Exception {
        // The first mall's mumark gets PICTURE appended under the store's lock, before the screen
        // opens, so the info tab later has a picture to show.
        synchronized (server.store()) {
            JSONObject mall = server.store().table("malls").get(0);
            mall.put("mumark", mall.getString("mumark") + PICTURE);
        }
        ActivityController<ShopDetailActivity> controller = openFirstShop(false);
        ShopDetailActivity detail = controller.get();
        waitFor("the shop", () -> text(detail, R.id.tv_spcode).equals("SP0001"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("榕城中心广场", "[M001]",
                "2025-01-01 10:07:00", "美妆个护", "75m²", "B1", "2000.0元/月")));
        View plan = detail.findViewById(R.id.iv_plan), join = detail.findViewById(R.id.tv_join), info = detail.findViewById(R.id.tv_info);
        // The plan picture is shown first; each radio button then shows its own view and hides the
        // one before it.
        assertEquals(View.VISIBLE, plan.getVisibility());
        detail.findViewById(R.id.radio_btn_join).performClick();
        assertTrue(join.getVisibility() == View.VISIBLE && plan.getVisibility() == View.GONE);
        assertTrue(text(detail, R.id.tv_join).contains("《营业执照》"));
        detail.findViewById(R.id.radio_btn_info).performClick();
        assertTrue(info.getVisibility() == View.VISIBLE && join.getVisibility() == View.GONE);
        assertTrue(text(detail, R.id.tv_info).startsWith("榕城中心广场位于台江核心商圈"));
        waitFor("the picture", () -> showsPicture((TextView) info));

        // The controller is passed along with the expected favourite text for the first shop and
        // its mall.
        toggleFavourite(controller, "A SP0001 榕城中心广场");
    }

    @Test
    public void shopNoLongerListedIsTakenDown() throws Exception {
        ShopDetailActivity detail = openFirstShop(true).get();
        assertEquals("该信息已下架", alertTitle());
        // Button -2 is the dialog's negative button; pressing it must finish the detail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();
        waitFor("the detail to close", detail::isFinishing);
    }
}
