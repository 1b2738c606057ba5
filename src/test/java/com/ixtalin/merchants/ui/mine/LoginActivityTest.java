/*
 * Exercises the login screen opened from the mine tab. A ten-digit phone is rejected locally, a
 * wrong password is refused by the server, and the right pair logs in. A successful login fills
 * the global member, stores the phone and password digest in preferences, and updates the mine
 * page once it resumes. A second test checks that the register link and the forgot link each start
 * their screen and finish the login screen.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoginActivityTest extends MemberTest {

    @Test
    public void logsInWithTheRightPair() throws Exception {
        // Binding merchant SB1001 to the member in the server's store lets the test check the
        // merchant list that the login returns.
        server.store().memberByPhone(PHONE).sbcodes.add("SB1001");
        View mine = page(openMain(4), 4).getView();
        LoginActivity login = open(mine.findViewById(R.id.btn_login), LoginActivity.class);

        // Ten digits fail the app's length check, so only a toast appears and no request is made.
        type(login, R.id.edt_phone, "1390000000");
        type(login, R.id.edt_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号必须是11位", toast());

        type(login, R.id.edt_phone, PHONE);
        type(login, R.id.edt_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        waitForDialog("用户名或密码错误");
        // A refused login must leave no member behind.
        assertNull(Constant.UserEntity);

        type(login, R.id.edt_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitForDialog("登录成功！");
        waitFor("the login screen to close", login::isFinishing);
        assertEquals(PHONE, Constant.UserEntity.getPhone());
        assertEquals("manager@merchants.example", Constant.UserEntity.getEmail());
        assertEquals("SB1001", Constant.UserEntity.getSbList().get(0).getSbcode());
        // Preferences keep the MD5 of the password, never the plain text.
        assertEquals(PHONE, prefs().getString(Constant.loginPhone, null));
        assertEquals(MD5Util.MD5(PASSWORD), prefs().getString(Constant.loginPwd, null));
        // The digest must not appear in any message captured by Robolectric's log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains(MD5Util.MD5(PASSWORD)));

        // Pausing and resuming the main screen is what makes the mine page redraw with the
        // account.
        main.pause().resume();
        assertEquals("账号: " + PHONE, ((TextView) mine.findViewById(R.id.tv_memberid)).getText().toString());
    }

    @Test
    public void opensRegisterAndForgotten() throws Exception {
        View mine = page(openMain(4), 4).getView();
        LoginActivity login = open(mine.findViewById(R.id.btn_login), LoginActivity.class);
        // The navigation bar's right-hand text is the register link.
        login.navigationBar.getRightTextView().performClick();
        nextStarted(RegisterActivity.class);
        assertTrue(login.isFinishing());

        login = open(mine.findViewById(R.id.btn_login), LoginActivity.class);
        login.findViewById(R.id.tv_forget).performClick();
        nextStarted(ForgetActivity.class);
        assertTrue(login.isFinishing());
    }
}
