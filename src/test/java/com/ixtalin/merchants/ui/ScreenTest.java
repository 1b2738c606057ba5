/*
 * Shared steps for the shop, map, brand and intent screen tests, built on AppTest's helpers and
 * its local server. Each step drives real views: it clicks, then waits for the UI to reach a
 * stated condition. Some steps also read the server's store to check what the app sent.
 * toggleFavourite and fillAndSubmit are whole flows that expect a logged-out member 10001 and a
 * form that starts empty. The small static helpers read rows, texts, toasts and alerts for the
 * tests to assert on, and changes to the store are made while holding the store's lock.
 */
package com.ixtalin.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.ui.merchants.MerchantsFragment;
import com.ixtalin.merchants.ui.mine.LoginActivity;


import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.Store;

/** Steps the shop, map, brand and intent tests share. */
public abstract class ScreenTest extends AppTest {
    /** The 招商 tab's shop list, once its first page is in. */
    protected static ListView shopList(MainActivity main) throws Exception {
        MerchantsFragment merchants = (MerchantsFragment) page(main, 2);
        ListView list = (ListView) inner(merchants.merchantAdapter.shopFragment.getView());
        // The wait ends only when the count is exactly 21, so callers get the complete first page
        // rather than a list that is still loading.
        waitFor("the first page of shops", () -> list.getCount() == 21);
        return list;
    }

    /** Logged out, 我要收藏 asks to log in; logged in, it adds the favourite, then removes it. */
    protected void toggleFavourite(ActivityController<?> screen, String expected) throws Exception {
        // The flow starts logged out, so the first click must raise the login prompt. Answering 好的
        // starts LoginActivity, which logIn then completes.
        Button favourite = (Button) screen.get().findViewById(R.id.btn_favorite);
        favourite.performClick();
        waitFor("the login prompt", () -> dialogText().contains("您还未登录,是否前往登录?"));
        clickInDialog("好的");
        logIn(nextStarted(LoginActivity.class));
        // There are two rounds: the first click adds the favourite and turns the button to 取消收藏,
        // and the second removes it and turns the button back to 我要收藏.
        for (String label : new String[]{"取消收藏", "我要收藏"}) {
            // Before each click the screen goes through pause and resume and then settles, so it
            // has come back to the foreground after the login screen.
            screen.pause().resume();
            settle();
            favourite.performClick();
            // The wait needs both the new label and the button enabled again, so the next round
            // never clicks while the previous request is still running.
            waitFor(label, () -> favourite.getText().toString().equals(label) && favourite.isEnabled());
            assertTrue(dialogText().contains(label.equals("取消收藏") ? "收藏成功" : "已取消收藏"));
            String saved = "";
            // Each stored favourite of member 10001 is appended as "type typeid title". With one
            // favourite this gives, e.g., "B PP001 闽味小馆"; with none it gives the empty string.
            for (Store.Favourite f : server.store().favourites("10001")) saved += f.type + " " + f.typeid + " " + f.title;
            assertEquals(label.equals("取消收藏") ? expected : "", saved);
        }
    }

    /** The intent form's checks in order, an upload from the picker, 提交; returns the file's name. */
    protected String fillAndSubmit(Activity form, String picker, Intent picked, String remarkCheck) throws Exception {
        View submit = form.findViewById(R.id.btn_sub);
        // Each toastOf click submits the form as it stands, so the checks are met one at a time in
        // the form's own order: contact, phone, phone format, file, then the remark's check.
        assertEquals("请填写联系人", toastOf(submit));
        type(form, R.id.edt_linkman, "林女士");
        assertEquals("请填写联系方式", toastOf(submit));
        type(form, R.id.edt_linktel, "1390000");
        // A seven-digit number is refused for its format; the eleven-digit number typed next
        // passes.
        assertEquals("手机号码格式不正确!", toastOf(submit));
        type(form, R.id.edt_linktel, "13900000001");
        assertEquals("请上传资质文件", toastOf(submit));
        form.findViewById(R.id.btn_file).performClick();
        waitFor("the pickers", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("上传附件", "拍照", "从相册中选择", "取消")));
        clickInDialog(picker);
        // The picker's result goes straight back to the form, answering the intent it started for
        // a result, with picked as the returned data.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Each check moves the main looper's clock on by 100 ms so posted callbacks run. The wait
        // ends once the credentials field holds the uploaded file's name.
        waitFor("the upload", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !text(form, R.id.edt_credentials).isEmpty();
        });
        assertTrue(dialogText().contains("文件上传成功"));
        String fileName = text(form, R.id.edt_credentials);
        // The name shown on the form must be one the server's store kept.
        assertNotNull(server.store().file(fileName));
        // With every other field filled, the only complaint left concerns the remark; the caller
        // passes its expected text as remarkCheck.
        assertEquals(remarkCheck, toastOf(submit));
        type(form, R.id.edt_remark, "开一家特色小店");
        submit.performClick();
        waitFor("the success", () -> dialogText().contains("提交成功"));
        return fileName;
    }

    /**
     * Each row is rendered through the adapter's getView, and all its texts are joined with
     * spaces. A ListView starts at position 1, so its position 0 is skipped; other adapter views
     * start at 0.
     */
    protected static List<String> items(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        for (int i = view instanceof ListView ? 1 : 0; i < view.getAdapter().getCount(); i++) {
            out.add(String.join(" ", texts(view.getAdapter().getView(i, null, view))));
        }
        return out;
    }

    /** The rows of the MyIntentActivity page that the fragment class shows. */
    protected static List<String> intentRows(FragmentActivity screen, Class<? extends Fragment> page) {
        // Returns the rows of the first fragment of the given class that already has a view, or an
        // empty list when none has one yet.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return items(inner(f.getView()));
        }
        return new ArrayList<>();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Earlier toasts are cleared first, so the text returned is the one this click raised and not
     * a leftover.
     */
    protected static String toastOf(View view) throws Exception {
        ShadowToast.reset();
        view.performClick();
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The wait accepts any alert dialog, so callers rely on no earlier alert being open in the
     * same test.
     */
    protected static String alertTitle() throws Exception {
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Returns the first view under view, as found by first, that is a TextView with exactly this
     * text.
     */
    protected static View find(View view, String text) {
        return first(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Has the server's shop let, so it is no longer listed. */
    protected void let(String spcode) {
        // Sets status to 1 on every shop row with this spcode, whether there are none or several.
        // Holding the store's lock keeps the change whole for other code that synchronizes on the
        // store.
        synchronized (server.store()) {
            for (JSONObject shop : server.store().table("shops")) {
                if (spcode.equals(shop.getString("spcode"))) shop.put("status", 1);
            }
        }
    }

}
