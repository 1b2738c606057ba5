/*
 * Shows the account page of the app. On first creation it logs in again in the background from the
 * phone and password stored in preferences, then fetches the full user record into the shared
 * Constant.UserEntity. onResume picks between a guest header with login and register buttons and a
 * logged-in header. Because login is asynchronous, the handler redraws the header once the user
 * record arrives. Every menu entry checks Constant.UserEntity before opening its screen, and the
 * shop and merchant-management entries open a web page whose URL ends in a code and
 * Constant.Token.
 */
package com.ixtalin.merchants.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.UserEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.CommonWebActivity;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;

import java.util.HashMap;

public class MineFragment  extends BaseFragment implements View.OnClickListener, OnItemClickListener {

    /**
     * Root of the inflated layout; onResume and showLoggedIn look up the header blocks and login
     * buttons from it, so it must be set before either runs.
     */
    private View view;
    private TextView tvMemberid;
    private LinearLayout favoriteLayout,intentLayout,brandLayout,
                    personInfoLayout,settingLayout,merinfoLayout,mineMerLayout,mermgrLayout;
    private ImageView ivPhoto;
    /**
     * Copy of the logged-in user, filled by showLoggedIn and getUserInfo; the shop and
     * merchant-management clicks read the merchant list, member type and member id from it rather
     * than from Constant.UserEntity.
     */
    private UserEntity userEntity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        tvMemberid = (TextView) view.findViewById(R.id.tv_memberid);
        favoriteLayout = (LinearLayout) view.findViewById(R.id.layout_favorite);
        intentLayout = (LinearLayout) view.findViewById(R.id.layout_intent);
        brandLayout = (LinearLayout) view.findViewById(R.id.layout_brand);
        personInfoLayout = (LinearLayout) view.findViewById(R.id.layout_person);
        settingLayout = (LinearLayout) view.findViewById(R.id.layout_setting);
        merinfoLayout = (LinearLayout) view.findViewById(R.id.layout_mer_info);
        mineMerLayout = (LinearLayout) view.findViewById(R.id.layout_mine_mer);
        mermgrLayout = (LinearLayout) view.findViewById(R.id.layout_mer_manage);
        favoriteLayout.setOnClickListener(this);
        intentLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        personInfoLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        merinfoLayout.setOnClickListener(this);
        mineMerLayout.setOnClickListener(this);
        mermgrLayout.setOnClickListener(this);
        // Automatic login runs only when both a saved phone and a saved password are non-blank;
        // the view is returned before the user is known, and the header is updated later through
        // the handler.
        if(!StringUtil.isBlank(sp.getString(Constant.loginPhone,"")) && !StringUtil.isBlank(sp.getString(Constant.loginPwd,""))) {
            doLogin();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no global user the guest header is shown and the merchant-management entry hidden;
        // the login and register buttons get their listeners each time this branch runs.
        if(Constant.UserEntity == null) {
            view.findViewById(R.id.layout_head1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_head2).setVisibility(View.GONE);
            mermgrLayout.setVisibility(View.GONE);
            view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent2Activity(LoginActivity.class);
                }
            });
            view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent2Activity(RegisterActivity.class);
                }
            });
        } else {
            showLoggedIn();
        }
    }

    private void showLoggedIn() {
        // Callers must make sure Constant.UserEntity is non-null; the header shows an account
        // label followed by the user's phone number.
        userEntity = Constant.UserEntity;
        tvMemberid.setText("账号: " + Constant.UserEntity.getPhone());
        view.findViewById(R.id.layout_head1).setVisibility(View.GONE);
        view.findViewById(R.id.layout_head2).setVisibility(View.VISIBLE);
        // Only member type "9" shows the merchant-management entry; any other value, null
        // included, hides it.
        if("9".equals(userEntity.getMembertype())) {
            mermgrLayout.setVisibility(View.VISIBLE);
        } else {
            mermgrLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry matches the clicked view's id against a layout's id and, with no user logged
        // in, shows the same not-logged-in notice instead of opening its screen.
        if(v.getId() == favoriteLayout.getId()) {
            //我的收藏
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                intent2Activity(MyFavoriteActivity.class);
            }
        } else if(v.getId() == intentLayout.getId()) {
            //我的意向
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                intent2Activity(MyIntentActivity.class);
            }
        } else if(v.getId() == brandLayout.getId()) {
            //品牌入驻
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                intent2Activity(BrandSettledActivity.class);
            }
        }  else if(v.getId() == personInfoLayout.getId()) {
            //个人资料
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                intent2Activity(PersonInfoActivity.class);
            }
        }  else if(v.getId() == settingLayout.getId()) {
            //系统设置
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                intent2Activity(SettingActivity.class);
            }
        } else if(v.getId() == merinfoLayout.getId()) {
            //商户信息维护
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                intent2Activity(MerchantInfoActivity.class);
            }
        } else if(v.getId() == mineMerLayout.getId()) {
            //我的商铺
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                // The field is checked separately because doLogin can set Constant.UserEntity
                // before showLoggedIn or getUserInfo has filled this field.
                if(userEntity == null) {
                    svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
                } else if (userEntity.getSbList() == null || userEntity.getSbList().size() == 0) {
                    //未绑定商户
                    svProgressHUD.showInfoWithStatus("您还未绑定任何商户,请先进行绑定!", SVProgressHUD.SVProgressHUDMaskType.Black);
                }  else {
                    // With several bound merchants the user picks one from an action sheet of
                    // their names; with exactly one the page opens directly. The URL is API.MYMER
                    // + merchant code + "/" + token, so code "A1" with token "T" gives API.MYMER +
                    // "A1/T".
                    if (userEntity.getSbList().size() > 1) {
                        int sbsize = userEntity.getSbList().size();
                        String[] arr = new String[sbsize];
                        for (int i = 0; i < sbsize; i++) {
                            arr[i] = userEntity.getSbList().get(i).getSbname();
                        }

                        AlertView actionSheet = new AlertView("请选择商户", null, null, null, arr,
                                getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, final int position) {
                                intent2Activity(CommonWebActivity.class, new HashMap<String, Object>() {
                                    {
                                        put("showNav", false);
                                        put("title", "我的商铺");
                                        put("url", API.MYMER + userEntity.getSbList().get(position).getSbcode() + "/" + Constant.Token);
                                    }
                                });
                            }
                        });

                        actionSheet.setCancelable(true).show();
                    } else {
                        intent2Activity(CommonWebActivity.class, new HashMap<String, Object>() {
                            {
                                put("showNav", false);
                                put("title", "我的商铺");
                                put("url", API.MYMER + userEntity.getSbList().get(0).getSbcode() + "/" + Constant.Token);
                            }
                        });
                    }
                }
            }
        } else if(v.getId() == mermgrLayout.getId()) {
            //商户管理
            if(Constant.UserEntity == null) {
                svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
            } else {
                // The member type is checked again on click; for any type other than "9" the click
                // does nothing. The URL is API.MER_MGR + member id + "/" + token.
                if("9".equals(userEntity.getMembertype())) {
                    intent2Activity(CommonWebActivity.class, new HashMap<String, Object>() {
                        {
                            put("showNav", false);
                            put("title", "商户管理");
                            put("url", API.MER_MGR + userEntity.getMemberid() + "/" + Constant.Token);
                        }
                    });
                }

            }
        }
    }

    /**
     * Takes the results posted by getUserInfo and handles them on the looper of the thread that
     * created the fragment, where the views are updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            if (msg.what == 1) { //登录成功
                showLoggedIn();
            } else if (msg.what == 2) {
            } else if (msg.what == -1) {
                new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
                return ;
            }
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
        }
    };

    @Override
    public void onItemClick(Object o, int position) {
        // Position 0 starts camera capture with request code 1 and position 1 a picker for any
        // image type with request code 2; other positions are ignored.
        if (position == 0) {
            // 自带相机
            Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1);
        } else if (position == 1) {
            //本地相册
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * 登录
     */
    private void doLogin() {
        // Sends the saved phone and password with logintype "1" and loginway "2". On success the
        // response becomes the global user, and the token is replaced only when a non-blank one is
        // returned. Errors produce no message here. getUserInfo has to run after this because it
        // reads the member id from the global user just set.
        HttpService.post(getContext(), API.YZS501, new HashMap<String, Object>() {
            {
                put("logintype", "1");
                put("loginway", "2");
                put("loginvalue", sp.getString(Constant.loginPhone, ""));
                put("password", sp.getString(Constant.loginPwd, ""));
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    Constant.UserEntity =  JSONObject.parseObject(jsonObject.toJSONString(), UserEntity.class);
                    if(!StringUtil.isBlank(jsonObject.getString("token"))) {
                        Constant.Token = jsonObject.getString("token");
                    }
                    getUserInfo();
                }
            }
        });
    }


    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HttpService.post(getContext(), API.YZS506, new HashMap<String, Object>() {
            {
                // Requests the record for the logged-in member with an empty merchant code, so
                // Constant.UserEntity must already hold the login result.
                put("memberid", Constant.UserEntity.getMemberid());
                put("sbcode", "");
            }
        }, new OnCallback() {

            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    userEntity =  JSONObject.parseObject(jsonObject.toJSONString(), UserEntity.class);
                    // The detailed record replaces the login one, so the email from the login
                    // response is copied over before the global user is swapped; message 1 then
                    // redraws the header.
                    userEntity.setEmail(Constant.UserEntity.getEmail());
                    Constant.UserEntity = userEntity;
                    handler.sendEmptyMessage(1);
                } else {
                    // Only this exact server-500 text maps to HANDLE_500; any other error is
                    // forwarded under the key "handlerError" for the handler to show.
                    if (errorMsg.equals("服务器出错500")) {
                        handler.sendEmptyMessage(Constant.HANDLE_500);
                    } else {
                        handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                    }
                }

            }
        });
    }


}
