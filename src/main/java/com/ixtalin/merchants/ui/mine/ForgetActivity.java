/*
 * Resets a forgotten password in two server calls. The verify button checks the phone number and
 * requests an SMS code (API.YZS502), while a 60-second TimeCount locks that button. The reset
 * button validates all four fields, then posts the phone, the code and MD5Util.MD5 of the new
 * password (API.YZS505). Both HTTP callbacks only post a message code to handler, which does all
 * UI work: 1 for code sent, 2 for password changed, -1 with an error text, and Constant.HANDLE_500
 * for a server 500. After a successful change the user is sent to LoginActivity and this screen
 * finishes.
 */
package com.ixtalin.merchants.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.toolview.ClearEditText;
import com.ixtalin.merchants.util.ClassPathUtil;
import com.ixtalin.merchants.util.MD5Util;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;

import java.util.HashMap;

/**
 * 找回密码页面
 */
public class ForgetActivity extends BaseActivity {

    private Context context = this;
    private ClearEditText edtPhone;
    private ClearEditText edtVerify;
    private ClearEditText edtPwd;
    private ClearEditText edtRepwd;
    private Button btnVerify;
    private Button btnReset;
    private TimeCount timeCount;

    /**
     * Built as an activity field, so it is tied to the main thread and handles messages there.
     * Every branch first drops the progress HUD inherited from BaseActivity if it is showing.
     * Codes not listed below are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (svProgressHUD != null && svProgressHUD.isShowing())
                svProgressHUD.dismiss();
            if (msg.what == 1) {
                svProgressHUD.showSuccessWithStatus("验证码已发到您的手机,请注意查收");
            } else if (msg.what == 2) {
                // Password changed: btnReset stays disabled here. Only the dialog's single button
                // (position 0) leads to LoginActivity and closes this screen; cancelling the
                // dialog leaves the user on this page.
                new AlertView("提示", "密码修改成功,请使用新密码重新登录", null, new String[]{"确定"},
                        null, context, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    intent2Activity(LoginActivity.class);
                                    finish();
                                }
                            }
                        }).setCancelable(true).show();
            } else if (msg.what == -1) {
                // The error text travels in the message bundle under "handlerError", the key the
                // callbacks add through MessageUtil. btnReset is re-enabled so the user can retry.
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                btnReset.setEnabled(true);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
                btnReset.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image).setTitle("找回密码")
                .setRightText("登录");
        navigationBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent2Activity(LoginActivity.class);
                finish();
            }
        });
        edtPhone = (ClearEditText) findViewById(R.id.edt_phone);
        edtVerify = (ClearEditText) findViewById(R.id.edt_code);
        edtPwd = (ClearEditText) findViewById(R.id.edt_password);
        edtRepwd = (ClearEditText) findViewById(R.id.edt_repassword);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnReset = (Button) findViewById(R.id.btn_reset);

        // 60000 ms in total with a 1000 ms tick, so the label counts down about once per second
        // for one minute after each SMS request.
        timeCount = new ForgetActivity.TimeCount(60000, 1000); // 构造CountDownTimer对象
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The empty check runs before the format check so each failure gets its own toast.
                // Either failure returns before the timer starts or any request is sent.
                if (StringUtil.isEmpty(edtPhone.getText().toString())) {
                    showToast("请输入手机号码!");
                    return;
                } else if (!ClassPathUtil.checkMobile(edtPhone.getText().toString())) {
                    showToast("手机号码格式不正确!");
                    return;
                }
                hideKeyBoard();
                sendSmsCode();
            }
        });

        // Checks run in a fixed order and stop at the first failure, so only one toast shows:
        // phone present and valid, code present and passing checkNum with length 6, password
        // present and passing checkLoginPwd, confirmation present and equal to the password.
        // Example: a 5-digit code fails at the checkNum step, and the password fields are never
        // looked at.
        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (StringUtil.isEmpty(edtPhone.getText().toString())) {
                    showToast("请输入手机号码!");
                    return;
                } else if (!ClassPathUtil.checkMobile(edtPhone.getText().toString())) {
                    showToast("手机号码格式不正确!");
                    return;
                } else if (StringUtil.isEmpty(edtVerify.getText().toString())) {
                    showToast("请输入验证码!");
                    return;
                } else if (!ClassPathUtil.checkNum(edtVerify.getText().toString(), 6)) {
                    showToast("验证码由6位数字组成");
                    return;
                } else if (StringUtil.isEmpty(edtPwd.getText().toString())) {
                    showToast("请输入密码!");
                    return;
                } else if (!ClassPathUtil.checkLoginPwd(edtPwd.getText().toString())) {
                    showToast("密码只能由6-12位的数字、字母组成");
                    return;
                } else if (StringUtil.isEmpty(edtRepwd.getText().toString())) {
                    showToast("请输入确认密码");
                    return;
                } else if (!edtPwd.getText().toString().equals(edtRepwd.getText().toString())) {
                    showToast("两次输入的密码不一致,请重新确认");
                    return;
                }
                hideKeyBoard();
                doModify();
            }
        });

    }

    /**
     * 修改密码
     */
    private void doModify() {
        // Disabled before the request so a second tap cannot post twice. The handler re-enables it
        // on -1 and HANDLE_500 but not on success.
        btnReset.setEnabled(false);
        // The field values are read when this map is built, at request time. The password goes
        // into newpasswd as MD5Util.MD5 of the typed text.
        HttpService.post(this, API.YZS505, new HashMap<String, Object>() {
            {
                put("phone", edtPhone.getText().toString());
                put("verifycode", edtVerify.getText().toString());
                put("newpasswd", MD5Util.MD5(edtPwd.getText().toString()));
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject result, String error, Boolean isTimeout) {
                // A null error means success. Any other error text is matched exactly against the
                // 500 marker string, and otherwise passed to the handler to be shown as it is. UI
                // changes happen only through handler messages.
                if (error == null) {
                    Constant.memberid = result.toString();
                    handler.sendEmptyMessage(2);
                } else if (error.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", error));
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        // The countdown starts before the request is sent, so the verify button is locked for the
        // full minute whatever the server answers.
        timeCount.start();
        HttpService.post(this, API.YZS502, new HashMap<String, Object>() {
            {
                put("phone", edtPhone.getText().toString());
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject result, String error, Boolean isTimeout) {
                if (error == null) {
                    handler.sendEmptyMessage(1);
                } else if (error.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", error));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish no longer touch btnVerify once the activity
        // is gone.
        timeCount.cancel();
    }

    /*
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btnVerify.setText("获取验证码");
            btnVerify.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Re-locks the button on every tick. The remaining time is integer-divided into
            // seconds, so 42700 ms left shows 42.
            btnVerify.setClickable(false);
            btnVerify.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
            btnVerify.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }

}
