/*
 * Opens CommonWebViewActivity with title and url extras and checks the title view, the URL the
 * WebView loaded, and the values returned by the JavaScript interface registered as "kqhb". After
 * a page of another site starts loading, the bridge no longer returns the stored token. Calling
 * ensure shows a thanks toast and finishes the screen. A second screen checks that tapping the
 * title finishes it.
 */
package com.dalvanix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;
import com.dalvanix.screen.ui.webview.IuleJavaScriptInterface;
import com.dalvanix.screen.uitl.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screen shows its title and page, the title goes back, and the page's "kqhb" bridge. */
public class WebViewTest extends AppTestBase {

    @Test
    public void showsTheTitleAndPageAndAnswersThePagesBridge() {
        // The stored token is what the bridge returns as the uid.
        SPUtil.get().setToKen("token-1");
        String url = app.getString(R.string.api_base_url) + "pages/feedback.html";
        Activity web = page("反馈", url);
        assertEquals("反馈", ((TextView) web.findViewById(R.id.iule_tv_title)).getText().toString());
        WebView webView = PermissionGuideTest.find(web.findViewById(R.id.iule_ll_container), WebView.class);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        IuleJavaScriptInterface kqhb = (IuleJavaScriptInterface) shadowOf(webView).getJavascriptInterface("kqhb");
        assertEquals("token-1", kqhb.getUid());
        assertEquals(Build.MODEL, kqhb.getDeviceInfo());
        assertEquals("official", kqhb.getChannel());
        assertEquals("1.1.0", kqhb.getVersionInfo());
        // Starting a page on another host changes what getUid returns, so the token is withheld
        // from that page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.example/page.html", null);
        assertNull("a page of another site gets no token", kqhb.getUid());
        assertEquals("ok", kqhb.ensure());
        assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());

        // Opened again because the first screen has already finished.
        Activity other = page("常见问题", url);
        other.findViewById(R.id.iule_tv_title).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Shows the web screen through AppHost, passing the title and url extras it reads.
     */
    private Activity page(String title, String url) {
        return AppHost.show(new Intent(app, CommonWebViewActivity.class).putExtra("title", title).putExtra("url", url));
    }
}
