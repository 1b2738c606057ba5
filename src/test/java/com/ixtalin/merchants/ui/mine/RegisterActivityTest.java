/*
 * Tests the registration screen opened from the mine tab. One test requests a code for a new phone
 * and first submits a wrong code, which must create no member. It then submits the right code and
 * logs in with the new account. The other test walks the form's checks in order, and shows that a
 * phone already registered is refused before any SMS code is sent.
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

public class RegisterActivityTest extends MemberTest {
    /**
     * A phone that is not yet in the server's store, unlike PHONE.
     */
    private static final String NEW_PHONE = "13800000001";

    @Test
    public void registersWithTheCodeAndLogsIn() throws Exception {
        View mine = page(openMain(4), 4).getView();
        RegisterActivity reg = open(mine.findViewById(R.id.btn_register), RegisterActivity.class);
        type(reg, R.id.edt_phone, NEW_PHONE);
        reg.findViewById(R.id.btn_verify).performClick();
        waitForDialog("验证码已发到您的手机,请注意查收");
        String code = server.store().lastSmsCode(NEW_PHONE);
        assertNotNull(code);
        TextView verify = (TextView) reg.findViewById(R.id.btn_verify);
        assertTrue(verify.getText().toString(), verify.getText().toString().endsWith("s后重新获取"));

        type(reg, R.id.edt_email, "new@merchants.example");
        // Flips the first digit (for example 482915 becomes 082915) so the code keeps its length
        // and format but cannot match.
        type(reg, R.id.edt_code, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        type(reg, R.id.edt_password, "pass123");
        type(reg, R.id.edt_repassword, "pass123");
        reg.findViewById(R.id.btn_register).performClick();
        waitForDialog("验证码错误或已失效");
        assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
        // A refused code must not create the member on the server.
        assertNull(server.store().memberByPhone(NEW_PHONE));

        type(reg, R.id.edt_code, code);
        reg.findViewById(R.id.btn_register).performClick();
        waitForDialog("注册成功！");
        waitFor("the register screen to close", reg::isFinishing);

        // The login screen is opened again from the mine page, which is still held from the start
        // of the test.
        LoginActivity login = open(mine.findViewById(R.id.btn_login), LoginActivity.class);
        type(login, R.id.edt_phone, NEW_PHONE);
        type(login, R.id.edt_password, "pass123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login screen to close", login::isFinishing);
        assertEquals(NEW_PHONE, Constant.UserEntity.getPhone());
        assertEquals("new@merchants.example", Constant.UserEntity.getEmail());
    }

    @Test
    public void checksEachFieldInOrderAndRefusesAKnownPhone() throws Exception {
        RegisterActivity reg = open(page(openMain(4), 4).getView().findViewById(R.id.btn_register), RegisterActivity.class);
        View verify = reg.findViewById(R.id.btn_verify);
        verify.performClick();
        assertEquals("请输入手机号码!", toast());
        // Eleven digits that start with 2 pass the length check but fail the format check.
        type(reg, R.id.edt_phone, "23800000001");
        verify.performClick();
        assertEquals("手机号码格式不正确!", toast());
        type(reg, R.id.edt_phone, PHONE);
        verify.performClick();
        // The registered phone is refused by the server, and no SMS code is recorded for it.
        waitForDialog("该手机号已注册过,不能重复注册!");
        assertNull(server.store().lastSmsCode(PHONE));

        type(reg, R.id.edt_phone, "");
        // Each step fills one field, or none on the first pass, presses register and expects the
        // toast of the first failing check. The order is phone, email, code, password, confirm;
        // for example "12345a" fails the six-digit rule and "pass 1" fails the letters-and-digits
        // rule.
        String[][] steps = {
                {null, null, "请输入手机号码!"},
                {"" + R.id.edt_phone, "1380000000", "手机号码格式不正确!"},
                {"" + R.id.edt_phone, NEW_PHONE, "请输入邮箱地址!"},
                {"" + R.id.edt_email, "new@", "邮箱地址格式不正确!"},
                {"" + R.id.edt_email, "new@merchants.example", "请输入验证码!"},
                {"" + R.id.edt_code, "12345a", "验证码由6位数字组成"},
                {"" + R.id.edt_code, "123456", "请输入密码!"},
                {"" + R.id.edt_password, "pass 1", "密码只能由6-12位的数字、字母组成"},
                {"" + R.id.edt_password, "pass123", "请输入确认密码"},
                {"" + R.id.edt_repassword, "pass124", "两次输入的密码不一致,请重新确认"},
        };
        for (String[] step : steps) {
            if (step[0] != null) type(reg, Integer.parseInt(step[0]), step[1]);
            reg.findViewById(R.id.btn_register).performClick();
            assertEquals(step[2], toast());
        }
    }
}
