/*
 * Shows a web page passed in the starting Intent inside a WebView built in code, under a title bar
 * that closes the screen when tapped. onCreate first points a static WebView config callback,
 * reached by reflection, at this window manager. It then creates the view, applies settings,
 * registers the WebViewClient and the "kqhb" JavaScript bridge, and only then loads the URL.
 * pageUrl is shared between the client, which updates it as each page starts, and the bridge,
 * which calls isTrustedPage to decide whether a page may read the login token.
 */
package com.dalvanix.screen.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.base.BaseActivity;

import java.lang.reflect.Field;

public class CommonWebViewActivity extends BaseActivity {

    private LollipopFixedWebView webView;
    private LinearLayout containerLinearLayout;
    private TextView titleTextView;
    /**
     * Written on the UI thread by initData and onPageStarted, and read by isTrustedPage from the
     * JavaScript bridge, whose methods WebView calls on a different thread; volatile makes the
     * latest write visible there.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        setConfigCallback(windowManager);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        titleTextView = findViewById(R.id.iule_tv_title);
        containerLinearLayout = findViewById(R.id.iule_ll_container);
        // Built with this activity as context, which LollipopFixedWebView replaces with a
        // configuration context on Android 5.x only.
        webView = new LollipopFixedWebView(this);
        containerLinearLayout.addView(webView);
        initWebSettings();
        bindClick();
    }

    /**
     * 初始化webView相关配置
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        //开启DOM
        webSettings.setDomStorageEnabled(true);
        //在javascript中支持window.open
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The client and the bridge are registered before initData calls loadUrl, so the first
        // page already sees the "kqhb" object and its start is tracked.
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(new IuleJavaScriptInterface(this), "kqhb");
        initData();
    }

    /**
     * 初始化Intent传递过来的数据
     */
    private void initData() {
        // Either extra may be absent: a missing "title" leaves the layout's text, and a missing
        // "url" loads nothing and leaves pageUrl null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("title")) {
                String title = bundle.getString("title");
                if (titleTextView != null) {
                    titleTextView.setText(title);
                }
            }
            if (bundle.containsKey("url")) {
                String url = bundle.getString("url");
                if (webView != null) {
                    pageUrl = url;
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * 当前页面是否来自应用服务器，只有这样的页面才能取得登录的token
     */
    boolean isTrustedPage() {
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri server = Uri.parse(getString(R.string.api_base_url));
        return server.getScheme().equals(page.getScheme()) && server.getHost().equals(page.getHost()) && server.getPort() == page.getPort();
    }

    /**
     * 绑定点击事件
     */
    private void bindClick() {
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Follows WebView's private fields mWebViewCore, mBrowserFrame and the static sConfigCallback,
     * and sets that callback's mWindowManager to the given value. It returns early when the
     * callback is null, and if any field is absent or inaccessible the exception is ignored and
     * nothing changes.
     */
    private void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history while there is any and otherwise closes the activity;
        // returning true consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view is detached and stopped before destroy(); nulling the field afterwards makes
        // the null checks in onKeyDown skip it.
        if (webView != null && containerLinearLayout != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            containerLinearLayout.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
            webView = null;
        }
        // Runs even if the view was never created, and clears the window manager reference set in
        // onCreate.
        setConfigCallback(null);
        super.onDestroy();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        // URL of the most recent onPageStarted, used to tell a repeat request for the current page
        // from navigation elsewhere.
        private String startUrl;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();//证书错误时停止加载
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeping pageUrl current makes the token check follow redirects and links, so it
            // tests the page actually shown rather than the Intent's URL.
            startUrl = url;
            pageUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A request for the URL that just started is loaded again explicitly and reported as
            // handled; any other URL gets the default false, and the WebView loads it itself.
            if (startUrl != null && startUrl.equals(url)) {
                view.loadUrl(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_web_view;
    }
}
