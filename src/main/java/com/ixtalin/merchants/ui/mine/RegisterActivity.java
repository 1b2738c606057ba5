/*
 * Registers a new account in two phases. Tapping the verify button checks the phone format and
 * asks API.YZS508 whether the number is taken. Only if the returned status is not "1" does it
 * request an SMS code from API.YZS502, after which a 60-second TimeCount keeps the button from
 * being tapped again. Tapping register validates every field and posts phone, email, code and
 * password to API.YZS503. Each HTTP callback only records data and posts a message code to
 * handler, which updates views and decides the next step; status is the one value handed from a
 * callback to the handler.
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
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {
    private ClearEditText edtPhone, edtEmail, edtVerify, edtPwd, edtRepwd;
    private Button btnVerify, btnRegister;
    /**
     * Countdown for the verify button; created in onCreate, started only after the SMS request
     * succeeds, cancelled in onDestroy.
     */
    private TimeCount timeCount;
    private Context context = this;
    /**
     * @summary  接收Handler消息
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(svProgressHUD != null && svProgressHUD.isShowing()){
                svProgressHUD.dismiss();
            }

            // Code 1 means the SMS request succeeded, so the countdown starts here rather than on
            // tap; a failed request leaves the button usable at once.
            if(msg.what == 1){
                timeCount.start();
                new SVProgressHUD(context).showSuccessWithStatus("验证码已发到您的手机,请注意查收");
            }
            else if(msg.what == 2){
                new SVProgressHUD(context).showSuccessWithStatus("注册成功！", SVProgressHUD.SVProgressHUDMaskType.Clear);
                // Closes the screen one second after the success HUD appears; the timer cancels
                // itself after its single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        finish();
                        timer.cancel();
                    }
                }, 1000);
            }
            else if(msg.what == 3){
                // status was stored by isRegister's callback just before it posted code 3, so it
                // holds that response; "1" stops the flow with a message, any other value goes on
                // to request the SMS code.
                if(status.equals("1")){
                    new SVProgressHUD(context).showSuccessWithStatus("该手机号已注册过,不能重复注册!");
                }
                else{
                    sendSmsCode();
                }
            }
            else if(msg.what == -1){
                // Code -1 is shared by all three requests, so btnRegister is re-enabled even when
                // the failing call was the phone check or the SMS request; it only matters after
                // doRegister disabled it.
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                btnRegister.setEnabled(true);
            }
            else if(msg.what == Constant.HANDLE_500){
                showErrorAlert();
                svProgressHUD.dismiss();
                // Re-enabling lets the user retry after a server error; without it the register
                // button would stay disabled for the rest of this screen.
                btnRegister.setEnabled(true);
            }
        }
    };
    /**
     * Last status value returned by the phone check; null until the first successful check.
     */
    private String status;
    /**
     * @param savedInstanceState
     * @summary  Activity创建时初始化内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image)
                .setTitle("用户注册")
                .setRightText("登录");

        // The 登录 text on the right opens LoginActivity and finishes this screen, so going back
        // does not return here.
        navigationBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent2Activity(LoginActivity.class);
                finish();
            }
        });

        edtPhone = (ClearEditText) findViewById(R.id.edt_phone);
        edtEmail = (ClearEditText) findViewById(R.id.edt_email);
        edtVerify = (ClearEditText) findViewById(R.id.edt_code);
        edtPwd = (ClearEditText) findViewById(R.id.edt_password);
        edtRepwd = (ClearEditText) findViewById(R.id.edt_repassword);
        btnVerify = (Button)findViewById(R.id.btn_verify);
        btnRegister = (Button)findViewById(R.id.btn_register);
        // 60000 ms in steps of 1000 ms: the verify button label counts down once per second for
        // one minute.
        timeCount = new TimeCount(60000, 1000);
        btnVerify = (Button)findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone is validated here; the other fields are checked when registering.
                if(StringUtil.isEmpty(edtPhone.getText().toString())){
                    showToast("请输入手机号码!");
                }
                else if(!ClassPathUtil.checkMobile(edtPhone.getText().toString())){
                    showToast("手机号码格式不正确!");
                }
                else{
                    hideKeyBoard();
                    isRegister();
                }
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, in this order: phone format, email format, a
                // 6-digit numeric code, a password accepted by ClassPathUtil.checkLoginPwd, then
                // an exact match with the confirmation.
                if(StringUtil.isEmpty(edtPhone.getText().toString())){
                    showToast("请输入手机号码!");
                }
                else if(!ClassPathUtil.checkMobile(edtPhone.getText().toString())){
                    showToast("手机号码格式不正确!");
                }
                else if(StringUtil.isEmpty(edtEmail.getText().toString())){
                    showToast("请输入邮箱地址!");
                }
                else if(!ClassPathUtil.checkEmail(edtEmail.getText().toString())){
                    showToast("邮箱地址格式不正确!");
                }
                else if(StringUtil.isEmpty(edtVerify.getText().toString())){
                    showToast("请输入验证码!");
                }
                else if(!ClassPathUtil.checkNum(edtVerify.getText().toString(), 6)){
                    showToast("验证码由6位数字组成");
                }
                else if(StringUtil.isEmpty(edtPwd.getText().toString())){
                    showToast("请输入密码!");
                }
                else if(!ClassPathUtil.checkLoginPwd(edtPwd.getText().toString())){
                    showToast("密码只能由6-12位的数字、字母组成");
                }
                else if(StringUtil.isEmpty(edtRepwd.getText().toString())){
                    showToast("请输入确认密码");
                }
                else if(!edtPwd.getText().toString().equals(edtRepwd.getText().toString())){
                    showToast("两次输入的密码不一致,请重新确认");
                }
                else{
                    hideKeyBoard();
                    doRegister();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they do not update btnVerify after the activity is gone.
        timeCount.cancel();
    }
    /**
     * @summary  发送短信验证码
     * */
    private void sendSmsCode(){
        // The HUD opened here is closed by handler whatever code the callback posts.
        svProgressHUD.showWithStatus("获取中");
        HttpService.post(this, API.YZS502, new HashMap<String, Object>(){{
            put("phone", edtPhone.getText().toString());
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if(errorMsg == null){
                    handler.sendEmptyMessage(1);
                }
                else if(errorMsg.equals("服务器出错500")){
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                }
                else{
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }
    /**
     * @summary 执行注册
     */
    private void doRegister(){
        svProgressHUD.showWithStatus("注册中");
        // Stays disabled until a -1 or 500 message arrives, so repeated taps cannot submit twice
        // while the request is pending; on success the screen closes instead.
        btnRegister.setEnabled(false);
        HttpService.post(this, API.YZS503, new HashMap<String, Object>(){{
            put("phone", edtPhone.getText().toString());
            put("email", edtEmail.getText().toString());
            put("verifycode", edtVerify.getText().toString());
            // Phone, email and code are sent as typed; only the password is passed through
            // MD5Util.MD5.
            put("password", MD5Util.MD5(edtPwd.getText().toString()));
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if(errorMsg == null){
                    // The new member id is stored in Constant.memberid before the handler closes
                    // the screen.
                    Constant.memberid=jsonObject.getString("memberid");
                    handler.sendEmptyMessage(2);
                }
                else if(errorMsg.equals("服务器出错500")){
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                }
                else{
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }
    /**
     * @summary  判断手机号码是否已注册过
     * */
    private void isRegister(){
        // Unlike the other two requests, this one shows no progress HUD.
        HttpService.post(this, API.YZS508, new HashMap<String, Object>(){{
            put("phone", edtPhone.getText().toString());
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                // Same outcome mapping as the other requests: a null errorMsg is success, the
                // exact text 服务器出错500 selects the 500 alert, and anything else becomes code -1
                // with the text under handlerError.
                if(errorMsg == null){
                    status = jsonObject.getString("status");
                    handler.sendEmptyMessage(3);
                }
                else if(errorMsg.equals("服务器出错500")){
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                }
                else{
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }
    /**
     * 内部类，为发送验证码倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnVerify.setText("获取验证码");
            btnVerify.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reasserted on every tick, so the button stays unclickable for the whole minute;
            // onFinish makes it clickable again and restores its label.
            btnVerify.setClickable(false);
            btnVerify.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
            // Whole seconds left, truncated by integer division: 45800 ms remaining shows 45s.
            btnVerify.setText(millisUntilFinished/1000 + "s后重新获取");
        }
    }
}
