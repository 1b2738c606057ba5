/*
 * Shows the detail of one decoration case, with a button to add or remove it as a favourite.
 * onCreate reads "caseId" from the intent and starts two separate requests: isFavorite, only for a
 * logged-in user, and getDetail. Each posts a code that the handler turns into UI: 1 fills the
 * title, time, picture and HTML body, 3 sets the button text from the stored status, 2 and 4
 * confirm an add or a remove, and -1 and HANDLE_500 show errors. The button decides what to do
 * from favoriteStatus, entity and favoriteId, which these callbacks fill in.
 */
package com.ixtalin.merchants.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.FavoriteType;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * 装修案例详情
 */
public class CaseDetailActivity extends BaseActivity {

    /**
     * The activity itself, used for requests, Picasso and dialogs.
     */
    private Context context = this;

    private TextView tvTitle;
    private TextView tvTime;
    private WebView webView;
    private ImageView ivPic;
    private Button btnFavorite;

    private String caseId;
    /**
     * Record id of the favourite. isFavorite or doFavorite sets it and doCancelFavotite sends it;
     * it is null until one of those succeeds.
     */
    private String favoriteId;
    /**
     * "0" means not a favourite and "1" a favourite. It starts at "0", so a guest, or a user whose
     * status has not yet arrived, gets the add path.
     */
    private String favoriteStatus = "0";
    /**
     * Stays null until getDetail receives a non-empty object; doFavorite reads its title, remark
     * and pic.
     */
    private InfoEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail);

        navigationBar = new NavigationBar(CaseDetailActivity.this).setLeftImage(R.drawable.left_image).setTitle("装修案例");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        webView = (WebView) findViewById(R.id.web_view);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnFavorite = (Button) findViewById(R.id.btn_favorite);

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 是否登录
                if (Constant.UserEntity == null) {
                    // "好的" is index 0 of the other-buttons array, so position 0 opens
                    // LoginActivity; "不用" is the cancel button.
                    new AlertView("提示", "您还未登录,是否前往登录?", "不用",
                            new String[]{"好的"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                intent2Activity(LoginActivity.class);
                            }
                        }
                    }).show();
                } else {
                    // The branch follows favoriteStatus, which message 3, message 2 and message 4
                    // keep in step with the server.
                    if (favoriteStatus.equals("0")) {
                        // 详情未加载或已下架时无可收藏的内容
                        if (entity == null) return;
                        doFavorite();
                    } else {
                        doCancelFavotite();
                    }
                }
            }
        });

        caseId = getIntent().getStringExtra("caseId");

        // Both requests are sent at once and may answer in either order. Each message changes only
        // the views it concerns.
        isFavorite();
        getDetail();
    }

    // 获取详情
    private void getDetail() {
        HttpService.post(context, API.YZS0002, new HashMap<String, Object>() {{
            put("id", caseId);
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // An empty "{}" reply leaves entity null, and message 1 then shows the
                    // taken-down alert in place of the content.
                    if (!jsonObject.toJSONString().equals("{}")) {
                        entity = JSONUtil.parseObject(jsonObject.toJSONString(), InfoEntity.class);
                    }
                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    // 判断是否收藏
    private void isFavorite() {
        // With no logged-in user no status is fetched, favoriteStatus stays "0" and message 3 is
        // never sent.
        if (Constant.UserEntity != null) {
            HttpService.post(this, API.YZS0007, new HashMap<String, Object>() {{
                put("memberid", Constant.UserEntity.getMemberid());
                put("type", FavoriteType.PAINT.type);
                put("typeid", caseId);
            }}, new OnCallback() {
                @Override
                public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                    if (errorMsg == null) {
                        // status [0:未收藏 1:已收藏]
                        favoriteStatus = jsonObject.getString("status");
                        favoriteId = jsonObject.getString("id");
                        handler.sendEmptyMessage(3);
                    } else if (errorMsg.equals("服务器出错500")) {
                        handler.sendEmptyMessage(Constant.HANDLE_500);
                    } else {
                        handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                    }
                }
            });
        }
    }

    // 收藏
    private void doFavorite() {
        HttpService.post(this, API.YZS0008, new HashMap<String, Object>() {{
            put("memberid", Constant.UserEntity.getMemberid());
            put("type", FavoriteType.PAINT.type);
            put("typeid", caseId);
            put("title", entity.getTitle());
            // A missing remark or pic is sent as an empty string; the title is sent as it is.
            put("remark", entity.getRemark() == null ? "" : entity.getRemark());
            put("pic", entity.getPic() == null ? "" : entity.getPic());
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // The new record id is kept so that a later cancel can name it.
                    favoriteId = jsonObject.getString("id");
                    handler.sendEmptyMessage(2);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    // 取消收藏
    private void doCancelFavotite() {
        HttpService.post(this, API.YZS0009, new HashMap<String, Object>() {{
            put("memberid", Constant.UserEntity.getMemberid());
            // favoriteId comes from the status check or from the last successful add.
            put("id", favoriteId);
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    handler.sendEmptyMessage(4);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message first dismisses the HUD if it is showing, whichever request sent it.
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }

            if (msg.what == 1) {
                if (entity != null) {
                    tvTitle.setText(entity.getTitle());
                    tvTime.setText(entity.getEdittime());
                    Picasso.with(context).load(ViewUtil.generatePicUrl(context, entity.getPic(), 0.75)).into(ivPic);
                    // The HTML body loads with a null base URL. The three settings after it fit
                    // the page to the width of the view.
                    webView.loadDataWithBaseURL(null, entity.getDetail(), "text/html", "UTF-8", null);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                } else {
                    showInfoAlert("该信息已下架");
                }
            } else if (msg.what == 2) {
                // The status is set here, on success only, so the next click takes the cancel
                // path.
                favoriteStatus = "1";
                btnFavorite.setText("取消收藏");
                new SVProgressHUD(context).showSuccessWithStatus("收藏成功", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == 3) {
                // Message 3 only reflects favoriteStatus, which the status callback set before
                // sending it.
                if (favoriteStatus.equals("0")) {
                    btnFavorite.setText("我要收藏");
                } else {
                    btnFavorite.setText("取消收藏");
                }
            } else if (msg.what == 4) {
                // Set back to "0" so the next click adds the favourite again.
                favoriteStatus = "0";
                btnFavorite.setText("我要收藏");
                new SVProgressHUD(context).showSuccessWithStatus("已取消收藏", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == -1) {
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                // 服务器500错误
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };

}
