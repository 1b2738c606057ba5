/*
 * Signs a user in and then loads the full profile. The login button checks only that the phone
 * field passes an 11-digit check, then posts it with MD5Util.MD5 of the password (API.YZS501). On
 * success the response becomes Constant.UserEntity, the token is kept, and the phone and hashed
 * password are saved in the shared preferences sp. The handler then shows success and calls
 * getUserInfo (API.YZS506), which replaces Constant.UserEntity with the profile but keeps the
 * email from the login response, after which the screen finishes.
 */
package com.ixtalin.merchants.ui.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.UserEntity;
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
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private Context context = this;
    private ClearEditText edtPhone;
    private ClearEditText edtPwd;
    private Button btnLogin;
    private TextView tvForget;

    /**
     * Message 1 must come before 2 because getUserInfo reads the memberid that the login callback
     * stored in Constant.UserEntity. -1 shows the server's error text, and HANDLE_500 shows the
     * error alert.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                new SVProgressHUD(context).showSuccessWithStatus("登录成功！", SVProgressHUD.SVProgressHUDMaskType.Clear);
                getUserInfo();
            } else if (msg.what == 2) {
                finish();
            } else if (msg.what == -1) {
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image).setTitle("用户登录")
                .setRightText("注册");
        navigationBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent2Activity(RegisterActivity.class);
                finish();
            }
        });
        edtPhone = (ClearEditText) findViewById(R.id.edt_phone);
        edtPwd = (ClearEditText) findViewById(R.id.edt_password);
        tvForget = (TextView) findViewById(R.id.tv_forget);
        btnLogin = (Button) findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone is validated here; an empty password is still sent.
                if (!ClassPathUtil.checkNum(edtPhone.getText().toString(), 11)) {
                    showToast("手机号必须是11位");
                    return;
                }
                doLogin();
            }
        });

        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent2Activity(ForgetActivity.class);
                finish();
            }
        });

        // Prefills the phone saved by the last successful login. With no saved value the field
        // starts empty.
        edtPhone.setText(sp.getString(Constant.loginPhone, ""));
    }

    /**
     * 执行登录
     */
    private void doLogin() {
        // logintype and loginway are fixed codes, and loginvalue carries the phone number. The
        // password is sent as MD5Util.MD5 of the typed text, the same form that is then saved
        // locally.
        HttpService.post(this, API.YZS501, new HashMap<String, Object>() {
            {
                put("logintype", "1");
                put("loginway", "2");
                put("loginvalue", edtPhone.getText().toString());
                put("password", MD5Util.MD5(edtPwd.getText().toString()));
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject result, String error, Boolean isTimeout) {
                if (error == null) {
                    // The whole login response is mapped onto UserEntity. This must happen before
                    // message 1, because getUserInfo reads its memberid.
                    Constant.UserEntity = JSONObject.parseObject(result.toJSONString(), UserEntity.class);
                    // The token is replaced only when the response carries a non-blank one;
                    // otherwise any earlier Constant.Token is kept.
                    if (!StringUtil.isBlank(result.getString("token"))) {
                        Constant.Token = result.getString("token");
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(Constant.loginPhone, edtPhone.getText().toString());
                    editor.putString(Constant.loginPwd, MD5Util.MD5(edtPwd.getText().toString()));
                    // commit writes synchronously, so the phone and password are saved before the
                    // success message is posted.
                    editor.commit();
                    handler.sendEmptyMessage(1);
                } else if (error.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", error));
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HttpService.post(this, API.YZS506, new HashMap<String, Object>() {
            {
                put("memberid", Constant.UserEntity.getMemberid());
                put("sbcode", "");
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject result, String error, Boolean isTimeout) {
                if (error == null) {
                    // The email from the login response is kept aside because the profile response
                    // is mapped onto a fresh UserEntity; the email is then copied back onto it.
                    String email = Constant.UserEntity.getEmail();
                    Constant.UserEntity = JSONObject.parseObject(result.toJSONString(), UserEntity.class);
                    Constant.UserEntity.setEmail(email);
                    handler.sendEmptyMessage(2);
                } else if (error.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", error));
                }
            }
        });
    }

}
