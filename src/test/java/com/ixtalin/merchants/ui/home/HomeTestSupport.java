package com.ixtalin.merchants.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Helpers for the home, news and case screens' tests. */
public abstract class HomeTestSupport extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Pauses what was started, which stops the home page's notice timer. */
    @After
    public void pauseStarted() {
        if (main != null) started.add(main);
        for (ActivityController<?> c : started) {
            try {
                c.pause();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    protected <A extends Activity> A start(Class<A> cls, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The server's row of the table whose key has the value. */
    protected JSONObject row(String table, String key, String value) {
        synchronized (server.store()) {
            for (JSONObject r : server.store().table(table)) if (value.equals(r.getString(key))) return r;
        }
        return null;
    }

    /** Waits for Picasso to put its picture in the view; its deliveries wait on the clock. */
    protected static void waitForPicture(ImageView view) throws Exception {
        waitFor("a picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    /** Waits for a detail screen to show the stored item: title, time, HTML and any picture. */
    protected static void assertDetail(Activity detail, JSONObject stored, String time, String html) throws Exception {
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        waitFor("the item", () -> stored.getString("title").contentEquals(title.getText()));
        assertEquals(stored.getString(time), ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(stored.getString(html), shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        if (detail.findViewById(R.id.iv_pic) != null) waitForPicture((ImageView) detail.findViewById(R.id.iv_pic));
    }

    protected static void assertShown(String text) {
        assertTrue(dialogText(), dialogText().contains(text));
    }

    /** Rows the pull-to-refresh list shows, without its header. */
    protected static int rows(View ptr) {
        ListView list = (ListView) inner(ptr);
        return list.getCount() - list.getHeaderViewsCount();
    }

    /**
     * Pages of 20: a pull up at the end adds the next page, also after a pull up that the server
     * failed (which ends its refresh); a pull down at the top empties the list and starts again.
     */
    protected void assertPaging(View ptr, int all) throws Exception {
        waitFor("page 1", () -> rows(ptr) == 20);
        settle();
        answerAll(500, "");
        pullList(ptr, false);
        waitFor("the alert", () -> dialogText().contains(Constant.SERVIER500));
        assertFalse(refreshing(ptr));
        serverBack();
        pullList(ptr, false);
        waitFor("page 2", () -> rows(ptr) == all);
        pullList(ptr, true);
        assertEquals(0, rows(ptr));
        waitFor("page 1 again", () -> rows(ptr) == 20);
        settle();
        assertEquals(20, rows(ptr));
    }

}
