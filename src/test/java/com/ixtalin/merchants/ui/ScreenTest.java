package com.ixtalin.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.ui.merchants.MerchantsFragment;
import com.ixtalin.merchants.ui.mine.LoginActivity;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import localserver.Store;

/** Steps the shop, map, brand and intent tests share. */
public abstract class ScreenTest extends AppTest {

    protected static MainActivity openMain(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the pages", () -> main.fragmentAdapter != null);
        return tab(main, tab);
    }

    protected static MainActivity tab(MainActivity main, int tab) throws Exception {
        ((BottomNavigationBar) main.findViewById(R.id.tab_bar)).selectTab(tab);
        waitFor("the tab", () -> true);
        return main;
    }

    protected static <T> T page(MainActivity main, int tab) {
        return (T) main.fragmentAdapter.getItem(tab);
    }

    /** The 招商 tab's shop list, once its first page is in. */
    protected static ListView shopList(MainActivity main) throws Exception {
        MerchantsFragment merchants = page(main, 2);
        ListView list = (ListView) inner(merchants.merchantAdapter.shopFragment.getView());
        waitFor("the first page of shops", () -> list.getCount() == 21);
        return list;
    }

    /** Waits until the app has no business request in flight and has taken the replies. */
    protected static void settle() throws Exception {
        Field client = HttpService.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        waitFor("the app's requests", () -> ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded member in on the LoginActivity (YZS501, then YZS506). */
    protected static void login(Intent intent) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edt_phone, "13900000009");
        type(login, R.id.edt_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);
    }

    /** Logged out, 我要收藏 asks to log in; logged in, it adds the favourite, then removes it. */
    protected void toggleFavourite(ActivityController<?> screen, String expected) throws Exception {
        Button favourite = (Button) screen.get().findViewById(R.id.btn_favorite);
        favourite.performClick();
        waitFor("the login prompt", () -> dialogTexts().contains("您还未登录,是否前往登录?"));
        clickInDialog("好的");
        login(nextStarted(LoginActivity.class));
        for (String label : new String[]{"取消收藏", "我要收藏"}) {
            screen.pause().resume();
            settle();
            favourite.performClick();
            waitFor(label, () -> favourite.getText().toString().equals(label) && favourite.isEnabled());
            assertTrue(dialogTexts().contains(label.equals("取消收藏") ? "收藏成功" : "已取消收藏"));
            String saved = "";
            for (Store.Favourite f : server.store().favourites("10001")) saved += f.type + " " + f.typeid + " " + f.title;
            assertEquals(label.equals("取消收藏") ? expected : "", saved);
        }
    }

    /** The intent form's checks in order, an upload from the picker, 提交; returns the file's name. */
    protected String fillAndSubmit(Activity form, String picker, Intent picked, String remarkCheck) throws Exception {
        View submit = form.findViewById(R.id.btn_sub);
        assertEquals("请填写联系人", toastOf(submit));
        type(form, R.id.edt_linkman, "林女士");
        assertEquals("请填写联系方式", toastOf(submit));
        type(form, R.id.edt_linktel, "1390000");
        assertEquals("手机号码格式不正确!", toastOf(submit));
        type(form, R.id.edt_linktel, "13900000001");
        assertEquals("请上传资质文件", toastOf(submit));
        form.findViewById(R.id.btn_file).performClick();
        waitFor("the pickers", () -> dialogTexts().containsAll(Arrays.asList("上传附件", "拍照", "从相册中选择", "取消")));
        clickInDialog(picker);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        waitFor("the upload", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !text(form, R.id.edt_credentials).isEmpty();
        });
        assertTrue(dialogTexts().contains("文件上传成功"));
        String fileName = text(form, R.id.edt_credentials);
        assertNotNull(server.store().file(fileName));
        assertEquals(remarkCheck, toastOf(submit));
        type(form, R.id.edt_remark, "开一家特色小店");
        submit.performClick();
        waitFor("the success", () -> dialogTexts().contains("提交成功"));
        return fileName;
    }

    protected static List<String> items(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        for (int i = view instanceof ListView ? 1 : 0; i < view.getAdapter().getCount(); i++) {
            out.add(String.join(" ", texts(view.getAdapter().getView(i, null, view))));
        }
        return out;
    }

    /** The rows of the MyIntentActivity page that the fragment class shows. */
    protected static List<String> intentRows(FragmentActivity screen, Class<? extends Fragment> page) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return items(inner(f.getView()));
        }
        return new ArrayList<>();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String toastOf(View view) throws Exception {
        ShadowToast.reset();
        view.performClick();
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String alertTitle() throws Exception {
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new ArrayList<>() : texts(d.getWindow().getDecorView());
    }

    protected static void clickInDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    protected static View find(View view, String text) {
        return first(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    protected static AbsListView inner(View view) {
        return (AbsListView) first(view, v -> v instanceof AbsListView);
    }

    protected static View first(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Has the server's shop let, so it is no longer listed. */
    protected void let(String spcode) {
        synchronized (server.store()) {
            for (JSONObject shop : server.store().table("shops")) {
                if (spcode.equals(shop.getString("spcode"))) shop.put("status", 1);
            }
        }
    }

    /**
     * Runs the action, and the layout it asks for, while the server holds its answers: the app's
     * lists take a reply's rows on OkHttp's thread and are told later on the main one, so a layout
     * in between would meet rows the list was not told about.
     */
    protected void holdingAnswers(Runnable action) {
        synchronized (server.store()) {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drags the list's pull-to-refresh view down at its top, or up at its bottom. */
    protected void pull(AbsListView list, boolean up) {
        View pullView = (View) list.getParent().getParent();
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        float from = up ? 600 : 100, to = up ? 100 : 600;
        holdingAnswers(() -> {
            for (int i = 0; i <= 6; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                pullView.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 20, from + (to - from) * Math.min(i, 5) / 5, 0));
            }
        });
    }
}
