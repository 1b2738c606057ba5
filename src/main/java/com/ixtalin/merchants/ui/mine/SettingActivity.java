/*
 * Settings screen with two rows: one opens the password change screen and closes this one, the
 * other asks for confirmation and then logs out through API.YZS509. The logout callback clears the
 * cached user and the saved phone and password before posting code 1, so the handler only has to
 * close the screen. Failures arrive as code 2 with the error text, or as the 500 code.
 */
package com.ixtalin.merchants.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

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
import com.ixtalin.merchants.util.MessageUtil;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout pwdModifyLayout, logoutLayout;
    /**
     * @summary  接收Handler消息
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each code first closes any progress HUD that is showing.
            if(svProgressHUD != null && svProgressHUD.isShowing()){
                svProgressHUD.dismiss();
            }

            if(msg.what == 1){
                finish();
            }
            else if(msg.what == 2){
                new SVProgressHUD(SettingActivity.this).showErrorWithStatus(msg.getData().getString("handlerError"));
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
        setContentView(R.layout.activity_setting);

        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image)
                .setTitle("个人设置");

        pwdModifyLayout = (LinearLayout) findViewById(R.id.layout_pwd_modify);
        logoutLayout = (LinearLayout) findViewById(R.id.layout_logout);

        // The activity itself is the listener for both rows; onClick tells them apart by view id.
        pwdModifyLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }
    /**
     * @summary  按钮点击事件
     * */
    public void onClick(View v) {
        if(v.getId() == pwdModifyLayout.getId()){
            intent2Activity(PwdModifyActivity.class);
            // Finishing here means backing out of the password screen does not come back to
            // settings.
            finish();
        }
        else if(v.getId() == logoutLayout.getId()){
            new AlertView("提示", "退出后要重新登录,确定要退出?",
                    "取消", new String[]{"确定"},
                    null, this, AlertView.Style.Alert, new OnItemClickListener(){
                @Override
                public void onItemClick(Object o, int position){
                    // Position 0 is the single 确定 entry; any other position, including 取消, sends
                    // nothing.
                    if (position == 0) {
                        doLogout();
                    }
                }
            }).setCancelable(true).show();
        }
    }
    /**
     * @summary  退出登录
     * */
    private void doLogout(){
        HttpService.post(this, API.YZS509, new HashMap<String, Object>(){{
            put("memberid", Constant.UserEntity.getMemberid());
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                // Local login data is cleared only after the server confirms logout; on failure
                // the user stays logged in on this device.
                if(errorMsg == null){
                    Constant.UserEntity = null;
                    sp.edit().putString(Constant.loginPhone, "").commit();//清除登录名
                    sp.edit().putString(Constant.loginPwd, "").commit();//清除登录密码
                    handler.sendEmptyMessage(1);
                }
                else if(errorMsg.equals("服务器出错500")){
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                }
                else{
                    // The text stored under handlerError is what handler shows in the error HUD
                    // for code 2.
                    handler.sendMessage(new MessageUtil(2).addString("handlerError", errorMsg));
                }
            }
        });
    }
}
