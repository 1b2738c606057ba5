package com.ixtalin.merchants;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import localserver.LocalServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Starts the server replacement for each test, points the app at it, and waits for screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LocalServer server;
    /** A 400 x 300 picture of the file service, and the way server HTML puts it in a text. */
    protected static final String PICTURE_URL = API.FILE_DOWNLOAD + "t/brand_pp001.png/400/300";
    protected static final String PICTURE = "<img src=\"" + PICTURE_URL + "\">";

    /** The MainActivity that openMain started last. */
    protected ActivityController<MainActivity> main;

    @Before
    public void startServer() throws Exception {
        // One process holds one LocalBroadcastManager; a test is a new process for the app.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        System.setProperty("localserver.quiet", "true");
        server = LocalServer.start(0);
        proxyTo(server.port());
        Constant.UserEntity = null;
        Constant.memberid = null;
    }

    @After
    public void stopServer() {
        server.stop();
        for (HttpServer other : others) other.stop(0);
    }

    private final List<HttpServer> others = new ArrayList<>();

    /** From now on every request of the app gets this status and body (500, "": the server's error). */
    protected void answerAll(int status, String body) throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        others.add(other);
        dropConnections();
        proxyTo(other.getAddress().getPort());
    }

    /** Back to the server replacement after answerAll. */
    protected void serverBack() throws Exception {
        dropConnections();
        proxyTo(server.port());
    }

    /** Lets the requests under way end, then closes the kept-alive connections to the proxy. */
    protected static void dropConnections() throws Exception {
        settle();
        client().connectionPool().evictAll();
    }

    /** Starts MainActivity as the app does and picks the bottom tab, once the tab's page is made. */
    protected MainActivity openMain(int tab) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = main.get();
        waitFor("the pages", () -> ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter() != null);
        ((BottomNavigationBar) screen.findViewById(R.id.tab_bar)).selectTab(tab);
        waitFor("the page", () -> page(screen, tab).getView() != null);
        return screen;
    }

    /** The fragment of the tab. */
    protected static Fragment page(MainActivity main, int tab) {
        return ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(tab);
    }

    /** Whether the text shows PICTURE downloaded (the placeholder is another size). */
    protected static boolean showsPicture(TextView text) {
        ImageSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        return spans.length == 1 && spans[0].getDrawable().getBounds().width() == 400
                && spans[0].getDrawable().getBounds().height() == 300;
    }

    /** Sends every plain-HTTP request of the app to the port, as a proxy. */
    protected static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the app at a port nobody listens on. */
    protected static void noServer() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        proxyTo(socket.getLocalPort());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean done;
            try {
                done = condition.call();
            } catch (RuntimeException e) {
                done = false;
            }
            if (Boolean.TRUE.equals(done)) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next activity that the app started, checked by class. */
    protected static Intent nextStarted(Class<? extends Activity> cls) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && intent[0].getComponent() != null
                    && cls.getName().equals(intent[0].getComponent().getClassName());
        });
        return intent[0];
    }

    /** All the text of the dialogs still showing (a HUD may show again), one piece a line. */
    protected static String dialogText() {
        List<String> text = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) text.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return String.join("\n", text);
    }

    /** Clicks the view of the latest dialog whose text is the label. */
    protected static void clickInDialog(String label) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View button = first(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        if (button == null) throw new AssertionError("no " + label + " in " + dialogText());
        button.performClick();
    }

    /** The texts of the view and the views in it. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The first view, the given one or one in it, that is wanted. */
    protected static View first(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** The list or grid inside a pull-to-refresh view. */
    protected static AbsListView inner(View view) {
        return (AbsListView) first(view, v -> v instanceof AbsListView);
    }

    /** Whether the pull-to-refresh view shows its 正在刷新… or 正在加载… line. */
    protected static boolean refreshing(View ptr) {
        return first(ptr, v -> v.getVisibility() == View.VISIBLE && v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("正在")) != null;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Logs the seeded member in on the LoginActivity that the intent starts. */
    protected static void logIn(Intent intent) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edt_phone, "13900000009");
        type(login, R.id.edt_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);
    }

    protected static OkHttpClient client() throws Exception {
        Field f = HttpService.class.getDeclaredField("okHttpClient");
        f.setAccessible(true);
        return (OkHttpClient) f.get(null);
    }

    /** Waits until no request of the app is under way and its replies are handled. */
    protected static void settle() throws Exception {
        Dispatcher d = client().dispatcher();
        waitFor("the requests", () -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the pull-to-refresh list (or the list in it) to its first (or last) row, then drags down (or up) past it. */
    protected static void pullList(View view, boolean down) {
        AbsListView list = inner(view);
        View ptr = list;
        while (!(ptr instanceof PullToRefreshBase)) ptr = (View) ptr.getParent();
        list.setSelection(down ? 0 : list.getCount() - 1);
        View root = ptr.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        pull(ptr, down);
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
