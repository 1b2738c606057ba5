/*
 * Tests the case detail screen's favourite button and how it handles a case the server no longer
 * has. openFirstCase taps the first of the home page's four cases, puts that case's id into the
 * one-element array and returns the started intent. open starts a fresh detail from that intent,
 * so reopening shows the saved state. Favourites are read from the store for member 10001.
 */
package com.ixtalin.merchants.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.ui.mine.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CaseDetailActivityTest extends HomeTestSupport {

    /** The home page's first case, opened as the user does; its id in [0]. */
    private Intent openFirstCase(String[] id) throws Exception {
        AdapterView<?> cases = (AdapterView<?>) page(openMain(0), 0).getView().findViewById(R.id.case_list_view);
        // The wait covers all four cases, so that position 0 refers to the same case afterwards.
        waitFor("the cases", () -> cases.getCount() == 4);
        id[0] = ((InfoEntity) cases.getItemAtPosition(0)).getId();
        cases.performItemClick(null, 0, 0);
        return nextStarted(CaseDetailActivity.class);
    }

    /** The detail with its case and favourite state loaded. */
    private Button open(Intent intent) throws Exception {
        CaseDetailActivity detail = start(CaseDetailActivity.class, intent);
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        waitFor("the case", () -> title.getText().length() > 0);
        // Settling after the title appears lets requests started by that load finish before the
        // caller reads the button.
        settle();
        return (Button) detail.findViewById(R.id.btn_favorite);
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        logIn(null);
        String[] id = new String[1];
        Intent intent = openFirstCase(id);
        Button favourite = open(intent);
        assertEquals("我要收藏", favourite.getText().toString());
        // Clicking adds the favourite; the server then keeps one favourite, whose typeid is the
        // case's id.
        favourite.performClick();
        waitFor("收藏成功", () -> dialogText().contains("收藏成功"));
        assertEquals("取消收藏", favourite.getText().toString());
        assertEquals(id[0], server.store().favourites("10001").get(0).typeid);
        // The reopened screen is separate; the earlier screen's button is the one clicked again
        // below to remove the favourite.
        assertEquals("取消收藏", open(intent).getText().toString());

        favourite.performClick();
        waitFor("已取消收藏", () -> dialogText().contains("已取消收藏"));
        assertEquals("我要收藏", favourite.getText().toString());
        assertTrue(server.store().favourites("10001").isEmpty());
        assertEquals("我要收藏", open(intent).getText().toString());
    }

    @Test
    public void goneCaseAndLoggedOutFavourite() throws Exception {
        String[] id = new String[1];
        Intent intent = openFirstCase(id);
        // Logged out, the first click asks the user to log in, and answering 好的 starts
        // LoginActivity.
        open(intent).performClick();
        assertShown("您还未登录,是否前往登录?");
        clickInDialog("好的");
        logIn(nextStarted(LoginActivity.class));

        synchronized (server.store()) {
            // Removing the case's row means the next detail started from the same intent finds
            // nothing.
            server.store().table("infos").remove(row("infos", "id", id[0]));
        }
        CaseDetailActivity gone = start(CaseDetailActivity.class, intent);
        waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该信息已下架", shadowOf(alert).getTitle().toString());
        // nothing to keep: a logged-in tap adds no favourite
        gone.findViewById(R.id.btn_favorite).performClick();
        settle();
        assertTrue(server.store().favourites("10001").isEmpty());
        // The alert's negative button closes the screen.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the screen to close", gone::isFinishing);
    }
}
