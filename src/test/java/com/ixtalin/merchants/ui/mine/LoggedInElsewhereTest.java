/*
 * Checks what the app does when its member has logged in again from another session. A helper
 * posts a login straight to YZS501 with OkHttp and a token of its own, bypassing the app's
 * HttpService. The test then has the settings screen make a member request with the app's
 * now-stale session. It expects a relogin dialog, while the settings screen stays open and the
 * global member stays set.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoggedInElsewhereTest extends MemberTest {

    /** Logs the member in from another session: YZS501 with a token of its own. */
    private static String loginFromAnotherSession() throws Exception {
        // A digest of a fixed phrase gives the other session a token that differs from the app's.
        // Its 32 characters cover both substring ranges used below.
        String token = MD5Util.MD5("another session").toUpperCase();
        long timestamp = System.currentTimeMillis();
        JSONObject body = new JSONObject();
        body.put("timestamp", timestamp);
        body.put("token", token);
        // The signature is the MD5 of the timestamp plus 100, then token characters 8–23, then
        // characters 22–31, then a fixed suffix.
        body.put("signature", MD5Util.MD5((timestamp + 100L) + token.substring(8, 24) + token.substring(22, 32) + "ZSPT"));
        body.put("logintype", "1");
        body.put("loginway", "2");
        body.put("loginvalue", PHONE);
        body.put("password", MD5Util.MD5(PASSWORD));
        Request request = new Request.Builder().url(API.YZS501)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toJSONString())).build();
        // Try-with-resources closes the response. The caller treats a returncode of "0" as a
        // successful login.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string()).getString("returncode");
        }
    }

    @Test
    public void nextMemberRequestAsksToLogInAgain() throws Exception {
        SettingActivity setting = open(loggedIn().findViewById(R.id.layout_setting), SettingActivity.class);
        // Settings is opened before the second login, so the app still holds its earlier session
        // when it next talks to the server.
        assertEquals("0", loginFromAnotherSession());

        // Confirming logout makes a member request with the stale session. Instead of finishing
        // the logout, the app must show the "logged in elsewhere" dialog.
        setting.findViewById(R.id.layout_logout).performClick();
        waitForDialog("退出后要重新登录,确定要退出?");
        clickInDialog("确定");
        waitFor("the relogin dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("您的账号已在其他地方登录，请重新登录！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(setting.isFinishing());
        assertEquals(PHONE, Constant.UserEntity.getPhone());
    }
}
