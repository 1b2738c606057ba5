package com.ixtalin.merchants;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalin.merchants.constant.Constant;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/** Starts the server replacement for each test, points the app at it, and waits for screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LocalServer server;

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

    /** All the text that the latest dialog shows, one piece a line. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
