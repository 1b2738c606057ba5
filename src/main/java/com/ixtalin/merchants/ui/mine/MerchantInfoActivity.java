/*
 * Shows the businesses bound to the signed-in user. A spinner lists the entries of
 * Constant.UserEntity's sbList, and the text fields below show the selected one, or "无" everywhere
 * when there is none. Every onResume, including the first after onCreate and each return from
 * BindMerchantActivity, posts API.YZS506 and replaces Constant.UserEntity with the fresh profile
 * while keeping its email. The handler then refills the list, the count and the details. The bind
 * and unbind buttons both open BindMerchantActivity and differ only in the bindFlag extra.
 */
package com.ixtalin.merchants.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.BusinessEntity;
import com.ixtalin.merchants.entity.UserEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.BusinessSpinnerAdapter;
import com.ixtalin.merchants.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商户信息
 */
public class MerchantInfoActivity extends BaseActivity {

    private UserEntity userEntity;
    private TextView tvBindNum;
    private Spinner spinner;
    /**
     * Starts as an empty list so the count and the adapter still work when the user has no sbList.
     * onCreate may replace it with that list.
     */
    private List<BusinessEntity> bizList = new ArrayList<>();
    /**
     * The entry shown by setBusinessInfo; it is null when nothing is bound.
     */
    private BusinessEntity bizEntity;
    private BusinessSpinnerAdapter adapter;
    private TextView company;
    private TextView address;
    private TextView type;
    private TextView gsyt;
    private TextView scope;
    private TextView linkman;
    private TextView linkTel;
    private TextView bank;
    private TextView accountName;
    private TextView account;
    private Button btnBind;
    private Button btnUnbind;

    /**
     * Codes 1 and -1 fall through to the HUD dismiss at the end. HANDLE_500 dismisses the HUD
     * itself and returns early.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The list is cleared and refilled rather than reassigned, so it stays the same
                // object that was given to the adapter in onCreate. notifyDataSetChanged then
                // redraws the spinner.
                bizList.clear();
                if (userEntity.getSbList() != null) bizList.addAll(userEntity.getSbList());
                // Keeps the current spinner position across the refresh. getSelectedItemPosition
                // gives -1 when nothing is selected, and Math.max turns that into 0, the first
                // entry.
                bizEntity = (BusinessEntity) adapter.getItem(Math.max(0, spinner.getSelectedItemPosition()));
                tvBindNum.setText("您已绑定" + bizList.size() + "个租户信息");
                adapter.notifyDataSetChanged();
                setBusinessInfo();
            } else if (msg.what == -1) {
                new SVProgressHUD(MerchantInfoActivity.this).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
                return;
            }
            if (svProgressHUD != null && svProgressHUD.isShowing())
                svProgressHUD.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_info);
        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image)
                .setTitle("商户信息");
        // Reads the profile stored at login. It must be set before this screen opens, since
        // getSbList is called on it directly.
        userEntity = Constant.UserEntity;
        tvBindNum = (TextView) findViewById(R.id.tv_bind_num);
        spinner = (Spinner) findViewById(R.id.spinner_merchants);

        if (userEntity.getSbList() != null) {
            bizList = userEntity.getSbList();
            if (!bizList.isEmpty()) {
                bizEntity = bizList.get(0);
            }
        }

        // Example: a user with two bound businesses sees the count 2, with the first one
        // preselected.
        tvBindNum.setText("您已绑定" + bizList.size() + "个租户信息");
        adapter = new BusinessSpinnerAdapter(this, bizList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // position indexes bizList, the list the adapter was built from, so the spinner
                // and the list stay in step.
                bizEntity = bizList.get(position);
                setBusinessInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        company = (TextView) findViewById(R.id.tv_company);
        address = (TextView) findViewById(R.id.tv_address);
        type = (TextView) findViewById(R.id.tv_type);
        gsyt = (TextView) findViewById(R.id.tv_gsyt);
        scope = (TextView) findViewById(R.id.tv_scope);
        linkman = (TextView) findViewById(R.id.tv_linkman);
        linkTel = (TextView) findViewById(R.id.tv_link_tel);
        bank = (TextView) findViewById(R.id.tv_bank);
        accountName = (TextView) findViewById(R.id.tv_account_name);
        account = (TextView) findViewById(R.id.tv_account);
        btnBind = (Button) findViewById(R.id.btn_bind);
        btnUnbind = (Button) findViewById(R.id.btn_unbind);

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent2Activity(BindMerchantActivity.class, new HashMap<String, Object>() {
                    {
                        // The bind button sends bindFlag "0"; the unbind button below sends "1" to
                        // the same screen.
                        put("bindFlag", "0");
                    }
                });
            }
        });

        btnUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent2Activity(BindMerchantActivity.class, new HashMap<String, Object>() {
                    {
                        put("bindFlag", "1");
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the screen comes back, so changes made in BindMerchantActivity show
        // up without restarting it.
        getUserInfo();
    }

    private void setBusinessInfo() {
        // Each field falls back to "无" when bizEntity is null, as on an account with no bound
        // business.
        company.setText(bizEntity == null ? "无" : bizEntity.getCompany());
        address.setText(bizEntity == null ? "无" : bizEntity.getCompanyaddr());
        type.setText(bizEntity == null ? "无" : bizEntity.getCompanyquality());
        gsyt.setText(bizEntity == null ? "无" : bizEntity.getCompanyformat());
        scope.setText(bizEntity == null ? "无" : bizEntity.getOperatescope());
        linkman.setText(bizEntity == null ? "无" : bizEntity.getContactsname());
        linkTel.setText(bizEntity == null ? "无" : bizEntity.getContactstel());
        bank.setText(bizEntity == null ? "无" : bizEntity.getBankname());
        accountName.setText(bizEntity == null ? "无" : bizEntity.getBankaccountname());
        account.setText(bizEntity == null ? "无" : bizEntity.getBankaccount());
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HttpService.post(context, API.YZS506, new HashMap<String, Object>() {
            {
                put("memberid", Constant.UserEntity.getMemberid());
                put("sbcode", "");
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject result, String error, Boolean isTimeout) {
                if (error == null) {
                    // The fresh profile, with the previous email copied over, replaces the shared
                    // Constant.UserEntity, so other screens also see the new sbList.
                    userEntity = JSONObject.parseObject(result.toJSONString(), UserEntity.class);
                    userEntity.setEmail(Constant.UserEntity.getEmail());
                    Constant.UserEntity = userEntity;
                    handler.sendEmptyMessage(1);
                } else if (error.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", error));
                }
            }
        });
    }

}
