/*
 * Lets a logged-in user change the login password. The button listener validates the three fields
 * and, only when all pass, calls modifyPwd, which posts the member id and both passwords to
 * API.YZS510. The HTTP callback touches no views; it turns the outcome into a message code for
 * handler. The handler dismisses any progress HUD and then shows the success dialog, the returned
 * error text, or the generic 500 alert.
 */
package com.ixtalin.merchants.ui.mine;

import android.content.Context;
import android.os.Bundle;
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

public class PwdModifyActivity extends BaseActivity {
    private ClearEditText edtOldPwd, edtPwd, edtRepwd;
    private Button btnModify;
    private Context context = this;
    /**
     * @summary  接收Handler消息
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every code, so any outcome ends a progress display left showing.
            if(svProgressHUD != null && svProgressHUD.isShowing()){
                svProgressHUD.dismiss();
            }

            if(msg.what == 1){
                new AlertView("提示", "密码修改成功,请使用新密码重新登录",
                        null, new String[]{"确定"},
                        null, context, AlertView.Style.Alert, new OnItemClickListener(){
                    @Override
                    public void onItemClick(Object o, int position){
                        // The dialog has no cancel button and a single 确定 entry, so position 0 is
                        // that button; any other way of closing it leaves the user and saved
                        // password untouched.
                        if (position == 0) {
                            // Dropping the in-memory user and the stored password forces a new
                            // login with the new password, while the saved phone is kept.
                            Constant.UserEntity = null;
                            sp.edit().putString(Constant.loginPwd, "").commit();
                            finish();
                        }
                    }
                }).setCancelable(true).show();
            }
            else if(msg.what == 2){
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
            else if(msg.what == Constant.HANDLE_500){
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };
    /**
     * @param savedInstanceState
     * @summary  Activity创建时初始化内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_modify);

        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image)
                .setTitle("修改密码");

        edtOldPwd = (ClearEditText) findViewById(R.id.edt_old_pwd);
        edtPwd = (ClearEditText) findViewById(R.id.edt_password);
        edtRepwd = (ClearEditText) findViewById(R.id.edt_repassword);
        btnModify = (Button) findViewById(R.id.btn_modify);

        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, so one tap shows at most one toast. The old
                // password is only checked for being non-empty, the new one must also pass
                // ClassPathUtil.checkLoginPwd, and the confirmation must equal it exactly, so a
                // trailing space in either field counts as a mismatch.
                if(StringUtil.isEmpty(edtOldPwd.getText().toString())){
                    showToast("请输入旧密码!");
                }
                else if(StringUtil.isEmpty(edtPwd.getText().toString())){
                    showToast("请输入新密码");
                }
                else if(!ClassPathUtil.checkLoginPwd(edtPwd.getText().toString())){
                    showToast("登录密码只能由6-12位的数字、字母组成");
                }
                else if(StringUtil.isEmpty(edtRepwd.getText().toString())){
                    showToast("请输入确认密码");
                }
                else if(!edtRepwd.getText().toString().equals(edtPwd.getText().toString())){
                    showToast("两次输入的密码不一致,请重新确认");
                }
                else{
                    hideKeyBoard();
                    modifyPwd();
                }
            }
        });
    }
    /**
     * @summary  执行修改密码
     * */
    private void modifyPwd(){
        // Both passwords go out as MD5Util.MD5 of the typed text, and memberid is read from
        // Constant.UserEntity, so this assumes a user is logged in.
        HttpService.post(this, API.YZS510, new HashMap<String, Object>(){{
            put("memberid", Constant.UserEntity.getMemberid());
            put("oldpasswd", MD5Util.MD5(edtOldPwd.getText().toString()));
            put("newpasswd", MD5Util.MD5(edtPwd.getText().toString()));
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                // A null errorMsg means success whatever jsonObject holds; only the exact text
                // 服务器出错500 selects the 500 alert, and any other text is shown to the user via code
                // 2. Posting to handler moves the UI work to the thread that created the activity,
                // whichever thread runs this callback.
                if(errorMsg == null){
                    handler.sendEmptyMessage(1);
                }
                else if(errorMsg.equals("服务器出错500")){
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                }
                else{
                    handler.sendMessage(new MessageUtil(2).addString("handlerError", errorMsg));
                }
            }
        });
    }
}
