/*
 * Shows one company news item. onCreate reads the news id from the launching intent and requests
 * that item's detail. The response callback stores the parsed NewsEntity in a field and posts a
 * code to the handler, which fills in the title, the date and the HTML body. The callback never
 * touches views itself; all UI work goes through the message codes 1, -1 and HANDLE_500.
 */
package com.ixtalin.merchants.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.NewsEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;

public class CompanyNewsDetailActivity extends BaseActivity {
    private String newsId;
    private TextView tvTitle;
    private TextView tvTime;
    private WebView webView;

    /**
     * The response callback writes this field just before it sends code 1, and only the handler's
     * code-1 branch reads it, so that branch sees the parsed item.
     */
    private NewsEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_news_detail);
        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image).setTitle("公司新闻");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        webView = (WebView) findViewById(R.id.web_view);

        newsId = getIntent().getStringExtra("newsId");

        getNewsDetail();
    }

    private void getNewsDetail() {
        // The id travels in the query string and the body is null. A null errorMsg marks success,
        // and any other value is an error text.
        HttpService.post(this, API.NEWSDETAIL + "?newid=" + newsId, null, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    entity = JSONUtil.parseObject(jsonObject.toJSONString(), NewsEntity.class);
                    handler.sendEmptyMessage(1);
                } else {
                    // Only this exact server text is routed to the shared alert. Any other error
                    // text is passed on under the handlerError key in the message bundle.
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
     * The handler is created as a field while the activity is being constructed, so it is bound to
     * the looper of that thread, where view updates must run. A visible progress HUD is hidden
     * before any code is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
            if (msg.what == 1) {
                tvTitle.setText(entity.getTitle());
                tvTime.setText(entity.getDate());
                webView.loadDataWithBaseURL(null, entity.getText(), "text/html", "UTF-8", null);
            } else if (msg.what == -1) {
                new SVProgressHUD(CompanyNewsDetailActivity.this).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };
}
