/*
 * Checks the welcome screen's start-up path against the local server. With no newer version, it
 * opens MainActivity after at least a second. A newer version raises an update dialog whose
 * buttons depend on the isMust flag. A failed check leaves the screen up with an error and starts
 * nothing. updateDialog sets the server's version record and returns the dialog it shows, for each
 * update test to press.
 */
package com.ixtalin.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ixtalin.merchants.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Scanner;
import java.util.zip.ZipFile;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void sameVersionOpensMainActivity() throws Exception {
        // Timing from before setup until MainActivity has started shows that the welcome screen
        // stays for at least 1000 ms.
        long start = System.currentTimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        nextStarted(MainActivity.class);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        waitFor("the welcome screen to close", welcome::isFinishing);  // the timer's thread finishes it
    }

    private AlertDialog updateDialog(String isMust) throws Exception {
        // Version "2" is set with the given isMust flag; the dialog's title and message come from
        // the version name and the notes set here.
        server.store().setVersion("2", isMust, "v2.0", "修复若干问题",
                "http://mss.merchants.example:8080/app/merchants-2.apk");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本v2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void optionalUpdateCanWaitOrDownload() throws Exception {
        // With isMust "0", the neutral button is offered, and pressing it leads on to
        // MainActivity.
        AlertDialog dialog = updateDialog("0");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        nextStarted(MainActivity.class);

        // With "N", the dialog offers 确定更新. The download folder must not exist before the button
        // is pressed, so the file found afterwards was written by this download.
        dialog = updateDialog("N");
        File downloads = new File(Environment.getExternalStorageDirectory(), "download");
        assertFalse(downloads.exists());
        assertEquals("确定更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        File apk = new File(downloads, "v2.0.apk");
        // The single-slot array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable. The wait ends on the first activity started from the
        // application.
        final Intent[] started = new Intent[1];
        waitFor("the installer", () -> (started[0] = shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The installer is pointed at download/v2.0.apk, which is named after the version name.
        assertEquals(apk.getAbsolutePath(), started[0].getData().getPath());
        try (ZipFile zip = new ZipFile(apk)) {  // the whole package, as the server made it
            // Reads the first line of assets/version.txt from inside the downloaded archive.
            Scanner version = new Scanner(zip.getInputStream(zip.getEntry("assets/version.txt")), "UTF-8");
            assertEquals("com.ixtalin.merchants versionCode 2 (v2.0)", version.nextLine());
        }
    }

    @Test
    public void mandatoryUpdateOffersNoLater() throws Exception {
        AlertDialog dialog = updateDialog("1");
        // With isMust "1", the neutral button is not visible, while the negative button for
        // updating stays visible.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void failedChecksShowTheErrorAndStay() throws Exception {
        // Each row holds the expected error text and the server's reply body; a null body means
        // there is no server at all.
        String[][] failures = {{"网络服务返回错误。请检查", null},
                {"服务器返回错误, 请稍后再试!", "{\"returncode\":\"1\",\"data\":\"\"}"},  // a refusal without errMsg
                {"服务器返回错误, 请稍后再试!", "{\"success\":\"false\"}"}};  // the news site's, without msg
        for (String[] failure : failures) {
            // Resetting the dialogs keeps a dialog from the previous round from satisfying this
            // round's wait.
            ShadowDialog.reset();
            if (failure[1] == null) noServer(); else answerAll(200, failure[1]);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("the error HUD", () -> dialogText().contains(failure[0]));
            // 1500 ms is longer than the second the welcome screen waits in the first test.
            // Running the main looper afterwards lets any scheduled start happen before the
            // checks.
            Thread.sleep(1500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(welcome.isFinishing());
            assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        }
    }
}
