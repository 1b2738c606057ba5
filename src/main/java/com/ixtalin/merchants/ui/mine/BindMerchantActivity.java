/*
 * Lets a member bind or unbind a merchant: the launching intent's "bindFlag" extra picks the mode,
 * and the mode sets both the button label and the endpoint. A click checks the three fields, and
 * bindMerchant then posts them with the member id. Its callback turns each outcome into a message
 * code for the handler field, which shows the result on the activity's thread. The button text is
 * reused in the success and failure texts, so one screen reports either mode.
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
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;

import java.util.HashMap;

/**
 * 绑定商户
 */
public class BindMerchantActivity extends BaseActivity {
    private Context context = this;
    private ClearEditText sbname, sbcode, authcode;
    private Button btnBind;
    /**
     * Read once from the launching intent; onCreate and bindMerchant both call equals on it, so
     * the extra must be present before either runs.
     */
    private String bindFlag;//是 0 - 绑定；其他 - 解绑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_merchant);
        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image).setTitle("绑定商户");

        bindFlag = getIntent().getStringExtra("bindFlag");

        sbname = (ClearEditText) findViewById(R.id.edt_sbname);
        sbcode = (ClearEditText) findViewById(R.id.edt_sbcode);
        authcode = (ClearEditText) findViewById(R.id.edt_password);
        btnBind = (Button) findViewById(R.id.btn_bind);
        // Only "0" means bind; any other value, e.g. "1", labels the button 解绑, and that label
        // later prefixes the result text, giving "解绑成功".
        btnBind.setText(bindFlag.equals("0") ? "绑定" : "解绑");

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in this order and only the first empty one is reported; the
                // request goes out only when all three are filled.
                if (StringUtil.isEmpty(sbcode.getText().toString())) {
                    showToast("请输入商户号!");
                } else if (StringUtil.isEmpty(sbname.getText().toString())) {
                    showToast("请输入商户名称!");
                } else if (StringUtil.isEmpty(authcode.getText().toString())) {
                    showToast("请输入授权码!");
                } else {
                    bindMerchant();
                }
            }
        });
    }


    private void bindMerchant() {
        // The same flag that set the button label picks the endpoint: YZS504 for "0" and YZS507
        // otherwise, with the same four parameters in both modes.
        HttpService.post(this, bindFlag.equals("0") ? API.YZS504 : API.YZS507, new HashMap<String, Object>() {
            {
                put("memberid", Constant.UserEntity.getMemberid());
                put("sbcode", sbcode.getText().toString());
                put("sbname", sbname.getText().toString());
                put("authcode", authcode.getText().toString());

            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                // A null errorMsg means a response arrived, but the server can still refuse: only
                // status "0" counts as success (code 1), and anything else becomes code 2 carrying
                // the server's msg.
                if (errorMsg == null) {
                    if ("0".equals(jsonObject.getString("status"))) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendMessage(new MessageUtil(2).addString("handlerError", jsonObject.getString("msg")));
                    }
                } else {
                    // Transport errors are split by their text: this exact string maps to the
                    // shared HANDLE_500 code, and any other message goes out as code -1 with the
                    // raw text.
                    if (errorMsg.equals("服务器出错500")) {
                        handler.sendEmptyMessage(Constant.HANDLE_500);
                    } else {
                        handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                    }
                }
            }
        });

    }

    /**
     * Created as a field while the activity is constructed, so it delivers to that thread's
     * looper; the callback only sends codes here and never touches views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any progress HUD that is showing is closed first, so every outcome replaces it.
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }

            if (msg.what == 1) {
                // The alert has one button at position 0, and pressing it closes the screen; on
                // the failure codes the screen stays open for another attempt.
                new AlertView("提示", btnBind.getText().toString() + "成功", null, new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {

                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                finish();
                                break;
                        }

                    }
                }).setCancelable(true).show();
            } else if (msg.what == 2) {
                new SVProgressHUD(context).showErrorWithStatus(btnBind.getText().toString() + "失败: " + msg.getData().getString("handlerError"));
            } else if (msg.what == -1) {
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"),
                        SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };
}
