/*
 * Tests the merchant-info screen, which lists the merchants bound to the logged-in member and
 * shows the details of the one picked in a spinner. Binding and unbinding both go through
 * BindMerchantActivity, opened from either button. After each success, the info screen is resumed
 * so it reloads its count and details. A second test walks the bind form's checks in order and
 * ends with a server refusal that leaves the store unchanged.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtalin.merchants.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MerchantInfoActivityTest extends MemberTest {

    @Test
    public void boundMerchantsAreListedWithTheirDetailsAndBindingOrUnbindingChangesThem() throws Exception {
        // With SB1001 bound in the store, the screen should open showing that merchant's company
        // and a count of one.
        server.store().memberByPhone(PHONE).sbcodes.add("SB1001");
        ActivityController<MerchantInfoActivity> info = openMerchantInfo("福州闽味餐饮管理有限公司");
        MerchantInfoActivity screen = info.get();
        TextView bound = (TextView) screen.findViewById(R.id.tv_bind_num);
        TextView company = (TextView) screen.findViewById(R.id.tv_company);
        Spinner spinner = (Spinner) screen.findViewById(R.id.spinner_merchants);
        assertEquals("您已绑定1个租户信息", bound.getText().toString());

        // The bind details typed here must match what the test server holds for SB1002; the
        // closing dialog confirms the server accepted them.
        BindMerchantActivity bind = openBind(info, R.id.btn_bind);
        submit(bind, "SB1002", "木棉服饰(东街店)", "905571");
        waitFor("the success", () -> dialogText().contains("绑定成功"));
        clickInDialog("确定");
        assertTrue(bind.isFinishing());
        // openBind paused the info screen, so resuming it mirrors returning from the bind screen
        // and triggers the reload awaited below.
        info.resume();
        waitFor("the new merchant", () -> "您已绑定2个租户信息".equals(bound.getText().toString()));
        // Selecting index 1 picks the newly bound merchant; the company is awaited because its
        // details load after the selection.
        spinner.setSelection(1);
        waitFor("its details", () -> "福建木棉服饰有限公司".equals(company.getText().toString()));
        assertEquals("117010100100234567", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("木棉服饰(东街店)", ((TextView) spinner.getSelectedView()).getText().toString());

        // The unbind button opens the same bind screen, relabelled as unbind.
        bind = openBind(info, R.id.btn_unbind);
        assertEquals("解绑", ((TextView) bind.findViewById(R.id.btn_bind)).getText().toString());
        submit(bind, "SB1002", "木棉服饰(东街店)", "905571");
        waitFor("the success", () -> dialogText().contains("解绑成功"));
        clickInDialog("确定");
        info.resume();
        waitFor("one merchant", () -> "您已绑定1个租户信息".equals(bound.getText().toString()));
        // After unbinding, the first merchant's details come back and the spinner holds a single
        // entry.
        waitFor("its details", () -> "福州闽味餐饮管理有限公司".equals(company.getText().toString()));
        assertEquals(1, spinner.getCount());
    }

    @Test
    public void bindingChecksItsFieldsInOrderAndShowsTheRefusal() throws Exception {
        // With no merchants bound, the company field shows "无", so openMerchantInfo waits for that
        // text instead of a name.
        ActivityController<MerchantInfoActivity> info = openMerchantInfo("无");
        assertEquals("您已绑定0个租户信息", ((TextView) info.get().findViewById(R.id.tv_bind_num)).getText().toString());
        BindMerchantActivity bind = openBind(info, R.id.btn_bind);
        // Empty fields are refused one at a time by toast, in the order code, name, auth; each
        // call fills one more field.
        submit(bind, "", "", "");
        assertEquals("请输入商户号!", ShadowToast.getTextOfLatestToast());
        submit(bind, "SB1001", "", "");
        assertEquals("请输入商户名称!", ShadowToast.getTextOfLatestToast());
        submit(bind, "SB1001", "闽味小馆(榕城店)", "");
        assertEquals("请输入授权码!", ShadowToast.getTextOfLatestToast());
        submit(bind, "SB1001", "闽味小馆(榕城店)", "905571");
        waitFor("the refusal", () -> dialogText().contains("绑定失败: 商户号、商户名称或授权码不正确"));
        // The refused bind must leave the member's store entry without any merchant codes.
        assertTrue(server.store().memberByPhone("13900000009").sbcodes.isEmpty());
    }

    /**
     * Logs in through the saved login, opens the info row, and waits until the company field shows
     * the expected text, so callers start after the member's merchants have loaded.
     */
    private ActivityController<MerchantInfoActivity> openMerchantInfo(String company) throws Exception {
        View mine = loggedIn();
        mine.findViewById(R.id.layout_mer_info).performClick();
        ActivityController<MerchantInfoActivity> info = Robolectric.buildActivity(MerchantInfoActivity.class,
                nextStarted(MerchantInfoActivity.class)).setup();
        TextView shown = (TextView) info.get().findViewById(R.id.tv_company);
        waitFor("the member's merchants", () -> company.equals(shown.getText().toString()));
        return info;
    }

    /**
     * Pauses the info screen after the click, as leaving it for another screen would; callers
     * resume it afterwards to make it reload.
     */
    private BindMerchantActivity openBind(ActivityController<MerchantInfoActivity> info, int button) throws Exception {
        info.get().findViewById(button).performClick();
        Intent intent = nextStarted(BindMerchantActivity.class);
        info.pause();
        return Robolectric.buildActivity(BindMerchantActivity.class, intent).setup().get();
    }

    /**
     * Sets all three fields before pressing bind, so an empty string clears whatever an earlier
     * call typed.
     */
    private static void submit(BindMerchantActivity bind, String code, String name, String auth) {
        ((TextView) bind.findViewById(R.id.edt_sbcode)).setText(code);
        ((TextView) bind.findViewById(R.id.edt_sbname)).setText(name);
        ((TextView) bind.findViewById(R.id.edt_password)).setText(auth);
        bind.findViewById(R.id.btn_bind).performClick();
    }
}
