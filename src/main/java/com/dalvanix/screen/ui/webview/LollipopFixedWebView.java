/*
 * WebView subclass in which every constructor first passes its context through getFixedContext. On
 * Android 5.0 and 5.1 the view is therefore built on a context created from a fresh Configuration,
 * while other releases get the given context unchanged. Nothing else is changed.
 */
package com.dalvanix.screen.ui.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Static because it must run inside the super(...) call, before the instance exists. API
     * levels 21 and 22 take the first branch, while 20 and below and 23 and above take the second.
     */
    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//仅 Android 5.x 使用新的 Configuration 创建上下文
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }
}
