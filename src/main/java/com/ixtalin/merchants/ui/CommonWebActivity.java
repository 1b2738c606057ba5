package com.ixtalin.merchants.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.util.StringUtil;

/**
 * Shows a web page inside the app. Extras: Constant.WEB_URL (the page), Constant.WEB_TITLE (the
 * header title) and Constant.SHOW_NAV (false hides the header; true when absent). Callers put
 * SHOW_NAV as a Boolean through intent2Activity; a "true"/"false" String is read as well.
 */
public class CommonWebActivity extends BaseActivity {

    private WebView webView;

    private String url;
    private String title;
    private boolean showNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        url = getIntent().getStringExtra(Constant.WEB_URL);
        title = getIntent().getStringExtra(Constant.WEB_TITLE);
        showNav = getBooleanExtra(Constant.SHOW_NAV, true);

        navigationBar = new NavigationBar(this)
                .setLeftImage(R.drawable.left_image)
                .setTitle(title == null ? "" : title);
        // Without the header there is no back image; the system back key still leaves.
        if (!showNav && navigationBar.getTitleView() != null) {
            navigationBar.getTitleView().setVisibility(View.GONE);
        }

        initWebView();
        if (!StringUtil.isBlank(url)) {
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Without a client the WebView hands every link to the browser; this keeps web links in
        // the app and gives other schemes (tel:, mailto:, ...) to the app that handles them.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link == null || link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // Nothing handles this scheme; ignore the link.
                }
                return true;
            }
        });
        // Lets the page's alert()/confirm() dialogs show.
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Reads a flag put as a Boolean or as a String ("true"/"false"); anything else gives the
     * default.
     */
    private boolean getBooleanExtra(String key, boolean defaultValue) {
        Bundle extras = getIntent().getExtras();
        Object value = extras == null ? null : extras.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first, then leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
