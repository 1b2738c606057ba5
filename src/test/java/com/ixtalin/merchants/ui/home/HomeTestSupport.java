package com.ixtalin.merchants.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.ui.mine.LoginActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Helpers for the home, news and case screens' tests. */
public abstract class HomeTestSupport extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Pauses what was started, which stops the home page's notice timer. */
    @After
    public void pauseStarted() {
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

    /** MainActivity as the app starts it, once its pages are made. */
    protected MainActivity startMain() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        waitFor("the pages", () -> pager.getAdapter() != null && page(main, 0) != null);
        return main;
    }

    protected static View page(MainActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** Logs the seeded member in through LoginActivity. */
    protected void logIn(Intent intent) throws Exception {
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13900000009");
        ((EditText) login.findViewById(R.id.edt_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
    }

    /** Waits until no request of the app is under way and its replies are handled. */
    protected static void settle() throws Exception {
        Dispatcher d = client().dispatcher();
        waitFor("the requests", () -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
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

    private static OkHttpClient client() throws Exception {
        Field f = HttpService.class.getDeclaredField("okHttpClient");
        f.setAccessible(true);
        return (OkHttpClient) f.get(null);
    }

    /** Lets the requests under way end, then closes the kept-alive connections to the proxy. */
    protected static void dropConnections() throws Exception {
        settle();
        client().connectionPool().evictAll();
    }

    private static List<TextView> textViews(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) textViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The texts of every dialog on screen (a HUD may be showing again with new text). */
    protected static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            for (TextView t : textViews(d.getWindow().getDecorView(), new ArrayList<>())) if (d.isShowing()) out.append(t.getText()).append(' ');
        }
        return out.toString();
    }

    protected static void assertShown(String text) {
        assertTrue(dialogTexts(), dialogTexts().contains(text));
    }

    /** Clicks the button of the latest dialog that shows the text. */
    protected static void clickInDialog(String text) {
        for (TextView t : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())) {
            if (text.contentEquals(t.getText())) t.performClick();
        }
    }

    /** The list inside a pull-to-refresh list view (in its content frame). */
    protected static ListView listIn(View ptr) {
        return (ListView) ((ViewGroup) ((ViewGroup) ptr).getChildAt(1)).getChildAt(0);
    }

    /** Rows the pull-to-refresh list shows, without its header. */
    protected static int rows(View ptr) {
        ListView list = listIn(ptr);
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Scrolls the list to its first (or last) row, then drags down (or up) past it. */
    protected static void pullList(View ptr, boolean down) {
        ListView list = listIn(ptr);
        list.setSelection(down ? 0 : list.getCount() - 1);
        View root = ptr.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        pull(ptr, down);
    }

    /** Pages of 20: a pull up at the end adds the next page, a pull down at the top starts again. */
    protected static void assertPaging(View ptr, int all) throws Exception {
        waitFor("page 1", () -> rows(ptr) == 20);
        settle();
        pullList(ptr, false);
        waitFor("page 2", () -> rows(ptr) == all);
        pullList(ptr, true);
        waitFor("page 1 again", () -> rows(ptr) == 20);
        settle();
        assertEquals(20, rows(ptr));
    }

    /** A finger dragged down (or up) across the view. */
    protected static void pull(View v, boolean down) {
        float from = down ? 50 : 350, to = down ? 350 : 50;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
    }
}
