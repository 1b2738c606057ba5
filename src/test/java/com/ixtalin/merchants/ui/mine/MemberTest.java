package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.util.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

/** Helpers for the member screens: the mine tab, logging in as the app does, dialogs and toasts. */
public abstract class MemberTest extends AppTest {
    static final String PHONE = "13900000009";
    static final String PASSWORD = "abc123";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The phone and password digest that a former login saved. */
    static void savedLogin() {
        prefs().edit().putString(Constant.loginPhone, PHONE).putString(Constant.loginPwd, MD5Util.MD5(PASSWORD)).commit();
    }

    /** With the saved login, the mine page logs the member in. */
    protected View loggedIn() throws Exception {
        savedLogin();
        View mine = page(openMain(4), 4).getView();
        final Fragment page = page(main.get(), 4);
        final Field member = MineFragment.class.getDeclaredField("userEntity");
        member.setAccessible(true);
        // the page's own member is set once the member info (YZS506) that follows the login is in
        waitFor("the member", () -> member.get(page) != null && member.get(page) == Constant.UserEntity);
        return mine;
    }

    /** Clicks the view and builds the screen it starts. */
    protected static <T extends Activity> T open(View v, Class<T> cls) throws Exception {
        v.performClick();
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the latest dialog to show the text. */
    static void waitForDialog(final String text) throws Exception {
        waitFor("a dialog with " + text, () -> dialogText().contains(text));
    }

    /** A business API call as the app makes it (HttpService, the member's token); returns its data. */
    protected static JSONObject call(String url, Object... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (Constant.UserEntity != null) params.put("memberid", Constant.UserEntity.getMemberid());
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        final Object[] result = new Object[2];
        HttpService.post(RuntimeEnvironment.getApplication(), url, params, new OnCallback() {
            @Override
            public void onResult(JSONObject data, String errorMsg, Boolean isTimeout) {
                result[1] = errorMsg;
                result[0] = data;
            }
        });
        waitFor(url, () -> result[0] != null || result[1] != null);
        assertNull(url, result[1]);
        return (JSONObject) result[0];
    }

    /** Pulls the list down (or up), scrolls it as a user may while the reply is on its way, waits for the refresh to end. */
    protected static void refreshed(View ptr, boolean down) throws Exception {
        pullList(ptr, down);
        assertTrue(refreshing(ptr));
        inner(ptr).scrollListBy(600);
        waitFor("the refresh to end", () -> !refreshing(ptr));
    }

    /** Text of a view in the data row (0-based) of a pull-to-refresh list, which has one header row. */
    protected static String rowText(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
