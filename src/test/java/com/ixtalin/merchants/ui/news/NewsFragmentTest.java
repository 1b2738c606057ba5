package com.ixtalin.merchants.ui.news;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.ui.home.HomeTestSupport;

import org.junit.Test;

public class NewsFragmentTest extends HomeTestSupport {

    /** The news tab's list, once its first page is shown. */
    private View newsTab() throws Exception {
        View ptr = page(openMain(1), 1).getView().findViewById(R.id.list_view);
        waitFor("page 1", () -> rows(ptr) == 20);
        settle();
        return ptr;
    }

    @Test
    public void pagesTheNewsAndShowsOne() throws Exception {
        View ptr = newsTab();
        ListView list = (ListView) inner(ptr);
        for (int i = 1; i <= 20; i++) assertEquals("D", row("infos", "id", ((InfoEntity) list.getItemAtPosition(i)).getId()).getString("infotype"));
        assertPaging(ptr, 24);

        InfoEntity row = (InfoEntity) list.getItemAtPosition(5);
        list.performItemClick(null, 5, 0);
        NewsDetailActivity detail = start(NewsDetailActivity.class, nextStarted(NewsDetailActivity.class));
        assertDetail(detail, row("infos", "id", row.getId()), "edittime", "detail");
    }

    @Test
    public void failedRequestShowsTheServersMessage() throws Exception {
        View ptr = newsTab();
        // a server that refuses every call, as the business API does: returncode "1" and errMsg
        answerAll(200, "{\"returncode\":\"1\",\"data\":{\"errMsg\":\"系统维护中,请稍后再试\"}}");
        pullList(ptr, true);
        waitFor("the message", () -> dialogText().contains("系统维护中,请稍后再试"));
        // and a server error that comes after the app was left does no harm
        answerAll(500, "");
        pullList(ptr, true);
        main.pause().stop().destroy();
        settle();
    }
}
