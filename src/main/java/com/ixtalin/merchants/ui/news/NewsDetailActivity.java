/*
 * Shows one news item fetched by id from YZS0002. The id arrives as the newsId intent extra, and
 * the HUD is shown while the request runs. The callback parses the whole response into infoEntity
 * and posts a code. The handler hides the HUD, then fills the title, time, image and HTML detail,
 * or reports the error.
 */
package com.ixtalin.merchants.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class NewsDetailActivity extends BaseActivity {
    /**
     * 公用变量
     */
    private Context context = this;

    /**
     * 控件变量
     */
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivPic;
    private WebView webView;

    private String newsId;

    /**
     * Set by the HTTP callback before code 1 is posted, so the success branch reads a parsed
     * entity.
     */
    private InfoEntity infoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        navigationBar = new NavigationBar(this)
                .setLeftImage(R.drawable.left_image)
                .setTitle("招商资讯");
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        webView = (WebView) findViewById(R.id.web_view);

        // getNewsDetail sends newsId, so the extra must be read first; a missing extra leaves it
        // null and null is put in the request.
        newsId = getIntent().getStringExtra("newsId");
        getNewsDetail();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first for every code because getNewsDetail shows the HUD before posting
            // the request.
            if (svProgressHUD != null) {
                if (svProgressHUD.isShowing()) {
                    svProgressHUD.dismiss();
                }
            }
            if (msg.what == 1) {
                tvTitle.setText(infoEntity.getTitle());
                tvTime.setText(infoEntity.getEdittime());
                // 3d makes the ratio the double 0.75; written as 3 / 4 it would be integer
                // division and give 0.
                Picasso.with(context).load(ViewUtil.generatePicUrl(context, infoEntity.getPic(), 3d / 4)).into(ivPic);
                // The detail is an HTML string rendered with a null base URL, as UTF-8 text/html.
                webView.loadDataWithBaseURL(null, infoEntity.getDetail(), "text/html", "UTF-8", null);
            } else if (msg.what == 2) {
                // Code 2 is this screen's general error, carrying the message under handlerError.
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };

    private void getNewsDetail() {
        svProgressHUD.show();
        HttpService.post(context, API.YZS0002, new HashMap<String, Object>() {{
            put("id", newsId);
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // The whole response is re-serialized and parsed as one entity, so the item's
                    // fields are expected at the top level of the response.
                    infoEntity = JSONUtil.parseObject(jsonObject.toJSONString(), InfoEntity.class);
                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(2).addString("handlerError", errorMsg));
                }
            }
        });
    }
}
