package com.ixtalin.merchants.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;

/**
 * Shows a web page inside the app. Extras: Constant.WEB_URL (the page), Constant.WEB_TITLE (the
 * header title) and Constant.SHOW_NAV (false hides the header; true when absent).
 */
public class CommonWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        String title = getIntent().getStringExtra(Constant.WEB_TITLE);
        navigationBar = new NavigationBar(this)
                .setLeftImage(R.drawable.left_image)
                .setTitle(title == null ? "" : title);
        if (!getIntent().getBooleanExtra(Constant.SHOW_NAV, true)) {
            navigationBar.getTitleView().setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client the WebView hands every link to the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(Constant.WEB_URL));
    }
}
