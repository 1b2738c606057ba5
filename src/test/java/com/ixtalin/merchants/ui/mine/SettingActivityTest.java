/*
 * Drives the settings screen from a logged-in mine tab through two flows, changing the password
 * and logging out. Each test then checks what the app leaves behind: the in-memory member, the
 * saved phone and password digest in the "config" preferences, and the member record in the
 * server's store.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.util.MD5Util;

import org.junit.Test;

public class SettingActivityTest extends MemberTest {

    @Test
    public void changesThePasswordAndLogsOut() throws Exception {
        SettingActivity setting = open(loggedIn().findViewById(R.id.layout_setting), SettingActivity.class);
        PwdModifyActivity modify = open(setting.findViewById(R.id.layout_pwd_modify), PwdModifyActivity.class);
        // Opening the password screen finishes the settings screen behind it.
        assertTrue(setting.isFinishing());

        // Field values carry over from step to step, so each step fills one more field and reaches
        // the next local check; "new-pw" fails the format rule, then "newpw99" replaces it.
        String[][] steps = {
                {null, null, "请输入旧密码!"},
                {"" + R.id.edt_old_pwd, "wrong1", "请输入新密码"},
                {"" + R.id.edt_password, "new-pw", "登录密码只能由6-12位的数字、字母组成"},
                {"" + R.id.edt_password, "newpw99", "请输入确认密码"},
                {"" + R.id.edt_repassword, "newpw98", "两次输入的密码不一致,请重新确认"},
        };
        for (String[] step : steps) {
            if (step[0] != null) type(modify, Integer.parseInt(step[0]), step[1]);
            modify.findViewById(R.id.btn_modify).performClick();
            assertEquals(step[2], toast());
        }
        // Every field now passes the local checks, so the request reaches the server, which
        // rejects the old password "wrong1".
        type(modify, R.id.edt_repassword, "newpw99");
        modify.findViewById(R.id.btn_modify).performClick();
        waitForDialog("原密码错误");

        type(modify, R.id.edt_old_pwd, PASSWORD);
        modify.findViewById(R.id.btn_modify).performClick();
        waitForDialog("密码修改成功,请使用新密码重新登录");
        clickInDialog("确定");
        assertTrue(modify.isFinishing());
        assertNull(Constant.UserEntity);
        // The saved password digest is emptied while the phone is kept.
        assertEquals("", prefs().getString(Constant.loginPwd, null));
        assertEquals(PHONE, prefs().getString(Constant.loginPhone, null));
        // The server stores the MD5 digest of the new password, not the plain text.
        assertEquals(MD5Util.MD5("newpw99"), server.store().memberByPhone(PHONE).password);
    }

    @Test
    public void logsOutAfterAsking() throws Exception {
        View mine = loggedIn();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_mer_manage).getVisibility());
        SettingActivity setting = open(mine.findViewById(R.id.layout_setting), SettingActivity.class);
        setting.findViewById(R.id.layout_logout).performClick();
        waitForDialog("退出后要重新登录,确定要退出?");
        clickInDialog("确定");
        waitFor("the settings to close", setting::isFinishing);
        assertNull(Constant.UserEntity);
        assertEquals("", prefs().getString(Constant.loginPhone, null));
        assertEquals("", prefs().getString(Constant.loginPwd, null));
        // Logging out also clears the member's token on the server.
        assertNull(server.store().memberByPhone(PHONE).token);
        main.pause().resume();  // back on the mine page
        // Logged out, the mine page shows the head block and hides merchant management.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_head1).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_mer_manage).getVisibility());
    }
}
