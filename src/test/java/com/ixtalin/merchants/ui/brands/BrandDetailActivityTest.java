/*
 * Tests the brand detail screen, opened from the brand grid on MainActivity's tab 3. openGrid must
 * run first, because open clicks a position of the grid it keeps in the field and then starts the
 * detail from the intent that click produced. Each test edits the server's brand table after the
 * grid has loaded but before opening a detail, so only the detail's fetch sees the change.
 */
package com.ixtalin.merchants.ui.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.ui.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;


public class BrandDetailActivityTest extends ScreenTest {
    /**
     * Set by openGrid; open uses it.
     */
    private GridView grid;

    private void openGrid() throws Exception {
        grid = (GridView) inner(page(openMain(3), 3).getView());
        // 20 brands make up the grid's first page.
        waitFor("the brands", () -> grid.getCount() == 20);
    }

    private ActivityController<BrandDetailActivity> open(int position) throws Exception {
        grid.performItemClick(null, position, 0);
        // The click only records a started intent; the detail activity is built and set up from
        // that intent here.
        return Robolectric.buildActivity(BrandDetailActivity.class, nextStarted(BrandDetailActivity.class)).setup();
    }

    @Test
    public void detailShowsTheBrandAndTogglesTheFavourite() throws Exception {
        openGrid();
        synchronized (server.store()) {
            JSONObject brand = server.store().table("brands").get(0);
            // PICTURE is appended to both HTML texts, so the test can check that each text view
            // draws an image.
            brand.put("ppremark", brand.getString("ppremark") + PICTURE);
            brand.put("joincondition", brand.getString("joincondition") + PICTURE);
        }
        ActivityController<BrandDetailActivity> controller = open(0);
        BrandDetailActivity detail = controller.get();
        waitFor("the brand", () -> text(detail, R.id.tv_ppcode).equals("PP001"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("闽味小馆", "餐饮", "林女士", "13751000000")));
        assertTrue(text(detail, R.id.tv_ppremark).startsWith("闽味小馆创立于2008年，目前在全国拥有5家门店，主打餐饮业态，注重品质与服务。"));
        assertTrue(text(detail, R.id.tv_join).startsWith("加盟费3万元起；需具备20平方米以上经营场地；统一装修、统一配送。"));
        // The pictures arrive after the text, so they get a wait of their own.
        waitFor("the pictures", () -> showsPicture((TextView) detail.findViewById(R.id.tv_ppremark))
                && showsPicture((TextView) detail.findViewById(R.id.tv_join)));

        Button favourite = (Button) detail.findViewById(R.id.btn_favorite);
        favourite.performClick();
        waitFor("the login prompt", () -> dialogText().contains("您还未登录,是否前往登录?"));
        // Declining with 不用 leaves the user logged out and the button enabled, which
        // toggleFavourite then relies on.
        clickInDialog("不用");
        assertTrue(favourite.isEnabled());
        // The expected favourite reads as type B, code PP001 and the brand's name.
        toggleFavourite(controller, "B PP001 闽味小馆");
    }

    @Test
    public void absentTextsAndGoneBrands() throws Exception {
        openGrid();
        synchronized (server.store()) {
            List<JSONObject> brands = server.store().table("brands");
            // Row 1 loses both its texts and row 2 is deleted from the server after the grid
            // loaded them, so the grid still offers position 2.
            brands.get(1).remove("ppremark");
            brands.get(1).remove("joincondition");
            brands.remove(2);
        }
        BrandDetailActivity detail = open(1).get();
        waitFor("the brand", () -> text(detail, R.id.tv_ppcode).equals("PP002"));
        // Each absent text shows 暂无.
        assertEquals("暂无 暂无", text(detail, R.id.tv_ppremark) + " " + text(detail, R.id.tv_join));
        // Opening the deleted brand raises the 该信息已下架 alert instead of showing its details.
        Button gone = (Button) open(2).get().findViewById(R.id.btn_favorite);
        assertEquals("该信息已下架", alertTitle());
        logIn(new Intent());
        // Even when logged in, a tap on the gone brand's button stores no favourite and leaves the
        // button usable.
        gone.performClick();
        settle();
        assertTrue(gone.isEnabled() && server.store().favourites("10001").isEmpty());
    }
}
