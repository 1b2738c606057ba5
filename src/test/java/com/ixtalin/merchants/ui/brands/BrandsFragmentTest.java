/*
 * Checks paging on the brands grid in tab 3. Pulling at the end loads the second page (20 to 25
 * brands), and pulling at the top goes back to 20. A tap opens the brand's detail by its ppcode. A
 * failed load stops refreshing and can be tried again once the server is back.
 */
package com.ixtalin.merchants.ui.brands;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.ixtalin.merchants.ui.ScreenTest;

import org.junit.Test;

public class BrandsFragmentTest extends ScreenTest {

    @Test
    public void gridPagesAndOpensABrand() throws Exception {
        View view = page(openMain(3), 3).getView();
        GridView grid = (GridView) inner(view);
        waitFor("the first page", () -> grid.getCount() == 20);
        assertEquals("闽味小馆 时光眼镜", items(grid).get(0) + " " + items(grid).get(19));

        // As the counts after each call show, pullList with false loads the next page and with
        // true reloads the first.
        pullList(grid, false);
        waitFor("the second page", () -> grid.getCount() == 25);
        assertEquals("山海咖啡", items(grid).get(24));
        pullList(grid, true);
        waitFor("the first page again", () -> grid.getCount() == 20);

        // Position 2 is the third brand, whose code is PP003.
        grid.performItemClick(null, 2, 0);
        assertEquals("PP003", nextStarted(BrandDetailActivity.class).getStringExtra("ppcode"));

        answerAll(500, "");
        pullList(grid, false);
        // With every reply a 500, the test only waits for the refresh indicator to stop before the
        // server returns.
        waitFor("the failed page", () -> !refreshing(view));
        serverBack();
        pullList(grid, false);
        waitFor("the second page after all", () -> grid.getCount() == 25);
    }
}
