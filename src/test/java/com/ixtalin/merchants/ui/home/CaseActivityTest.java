/*
 * Opens the case list from the home page's case menu and checks that it pages to 23 rows. It then
 * taps the third case and compares the detail with the server's infos row of that id, using its
 * edittime and detail fields.
 */
package com.ixtalin.merchants.ui.home;

import android.view.View;
import android.widget.ListView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.InfoEntity;

import org.junit.Test;

public class CaseActivityTest extends HomeTestSupport {

    @Test
    public void pagesTheCasesAndShowsOne() throws Exception {
        page(openMain(0), 0).getView().findViewById(R.id.menu_case).performClick();
        CaseActivity cases = start(CaseActivity.class, nextStarted(CaseActivity.class));
        View ptr = cases.findViewById(R.id.list_view);
        assertPaging(ptr, 23);

        ListView list = (ListView) inner(ptr);
        // The entity is read before the click, so its id can find the matching server row.
        InfoEntity row = (InfoEntity) list.getItemAtPosition(2);
        list.performItemClick(null, 2, 0);
        CaseDetailActivity detail = start(CaseDetailActivity.class, nextStarted(CaseDetailActivity.class));
        assertDetail(detail, row("infos", "id", row.getId()), "edittime", "detail");
    }
}
