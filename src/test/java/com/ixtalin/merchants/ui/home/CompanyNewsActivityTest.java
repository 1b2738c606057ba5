/*
 * Opens the company news list from the home page's more link and checks that it pages to 23 rows.
 * It then taps the fourth item and compares the detail with the server's news row of that id,
 * using its date and text fields.
 */
package com.ixtalin.merchants.ui.home;

import android.view.View;
import android.widget.ListView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.NewsEntity;

import org.junit.Test;

public class CompanyNewsActivityTest extends HomeTestSupport {

    @Test
    public void pagesTheNewsAndOpensOne() throws Exception {
        page(openMain(0), 0).getView().findViewById(R.id.news_more).performClick();
        CompanyNewsActivity news = start(CompanyNewsActivity.class, nextStarted(CompanyNewsActivity.class));
        View ptr = news.findViewById(R.id.list_view);
        assertPaging(ptr, 23);

        ListView list = (ListView) inner(ptr);
        // The entity at position 3 is read before the click, so its id can find the server row.
        NewsEntity row = (NewsEntity) list.getItemAtPosition(3);
        list.performItemClick(null, 3, 0);
        CompanyNewsDetailActivity detail = start(CompanyNewsDetailActivity.class, nextStarted(CompanyNewsDetailActivity.class));
        assertDetail(detail, row("news", "id", row.getId()), "date", "text");
    }
}
