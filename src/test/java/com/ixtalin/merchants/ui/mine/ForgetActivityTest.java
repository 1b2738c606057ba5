/*
 * Drives the password-reset screen against the test server. It is reached as a user would reach
 * it: the mine tab's login button, then the forgot link. One test requests an SMS code, reads that
 * code from the server's store and resets the password, then proves the old password fails and the
 * new one logs in. The other test walks the form's checks one field at a time and finally submits
 * a well-formed code that the server refuses.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetActivityTest extends MemberTest {

    /**
     * Each open clicks a view and builds the activity from the intent that click started. The
     * first click is the login button on the mine page (tab 4), the second is the forget link on
     * the built LoginActivity.
     */
    private ForgetActivity openForget() throws Exception {
        LoginActivity login = open(page(openMain(4), 4).getView().findViewById(R.id.btn_login), LoginActivity.class);
        return open(login.findViewById(R.id.tv_forget), ForgetActivity.class);
    }

    @Test
    public void resetsThePasswordWithTheCode() throws Exception {
        ForgetActivity forget = openForget();
        type(forget, R.id.edt_phone, PHONE);
        forget.findViewById(R.id.btn_verify).performClick();
        waitForDialog("验证码已发到您的手机,请注意查收");
        // The code is read from the server's store rather than from the UI, so the test can type
        // exactly the code that was sent.
        String code = server.store().lastSmsCode(PHONE);
        assertNotNull(code);
        TextView verify = (TextView) forget.findViewById(R.id.btn_verify);
        // The countdown suffix on the button shows that a resend is locked after a successful
        // send; the message argument reports the actual text if this fails.
        assertTrue(verify.getText().toString(), verify.getText().toString().endsWith("s后重新获取"));

        type(forget, R.id.edt_code, code);
        type(forget, R.id.edt_password, "newpw99");
        type(forget, R.id.edt_repassword, "newpw99");
        forget.findViewById(R.id.btn_reset).performClick();
        waitForDialog("密码修改成功,请使用新密码重新登录");
        clickInDialog("确定");
        // The login screen is built from the intent the confirm click started; the reset screen
        // must also be finishing, so the two screens are not left stacked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        assertTrue(forget.isFinishing());

        type(login, R.id.edt_phone, PHONE);
        type(login, R.id.edt_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitForDialog("用户名或密码错误");
        assertNull(Constant.UserEntity);
        type(login, R.id.edt_password, "newpw99");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login screen to close", login::isFinishing);
        assertEquals(PHONE, Constant.UserEntity.getPhone());
    }

    @Test
    public void checksEachFieldInOrderAndRefusesAWrongCode() throws Exception {
        ForgetActivity forget = openForget();
        View verify = forget.findViewById(R.id.btn_verify);
        verify.performClick();
        // An empty phone is refused before any request. A ten-digit number is refused as
        // malformed, and the store confirms no SMS code was recorded for it.
        assertEquals("请输入手机号码!", toast());
        type(forget, R.id.edt_phone, "1390000000");
        verify.performClick();
        assertEquals("手机号码格式不正确!", toast());
        assertNull(server.store().lastSmsCode("1390000000"));

        type(forget, R.id.edt_phone, "");
        // Each step types a value when a field id is given, presses reset and expects the toast of
        // the next failing check. Ids are held as strings so one array can hold them with the
        // values. The order shows the checks run phone, code, password, confirm, stopping at the
        // first failure: "12345" fails the six-digit rule, while "000000" passes it and moves on
        // to the password.
        String[][] steps = {
                {null, null, "请输入手机号码!"},
                {"" + R.id.edt_phone, "139000000091", "手机号码格式不正确!"},
                {"" + R.id.edt_phone, PHONE, "请输入验证码!"},
                {"" + R.id.edt_code, "12345", "验证码由6位数字组成"},
                {"" + R.id.edt_code, "000000", "请输入密码!"},
                {"" + R.id.edt_password, "12345", "密码只能由6-12位的数字、字母组成"},
                {"" + R.id.edt_password, "newpw99", "请输入确认密码"},
                {"" + R.id.edt_repassword, "newpw98", "两次输入的密码不一致,请重新确认"},
        };
        for (String[] step : steps) {
            if (step[0] != null) type(forget, Integer.parseInt(step[0]), step[1]);
            forget.findViewById(R.id.btn_reset).performClick();
            assertEquals(step[2], toast());
        }

        // With every field now valid locally, the server judges "000000", a code this test never
        // requested. The refusal arrives as a dialog, and the reset button stays enabled for
        // another try.
        type(forget, R.id.edt_repassword, "newpw99");
        forget.findViewById(R.id.btn_reset).performClick();
        waitForDialog("验证码错误或已失效");
        assertTrue(forget.findViewById(R.id.btn_reset).isEnabled());
    }
}
