/*
 * Covers the first-start permission guide while permissions are not granted: entering before the
 * box is ticked, the privacy and agreement links, quitting, and denying the runtime request. Each
 * test reaches the guide through guide(), and toasts, started activities and the permission
 * request are read through Robolectric shadows.
 */
package com.dalvanix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvanix.screen.R;
import com.dalvanix.screen.api.IuleCache;
import com.dalvanix.screen.ui.PermissionGuideActivity;
import com.dalvanix.screen.ui.popup.PermissionSettingPopup;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission guide on first start (entering with permissions granted is in LaunchTest). */
public class PermissionGuideTest extends AppTestBase {

    @Test
    public void untickedEnterToastsLinksOpenThePagesAndQuitFinishes() {
        Activity guide = guide();
        // With the box unticked, enter only toasts and starts nothing.
        guide.findViewById(R.id.tv_enter).performClick();
        assertEquals("请先勾选隐私政策及用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Each page URL is the api_base_url string plus a fixed path, opened in the in-app web
        // view under a title.
        String base = app.getString(R.string.api_base_url);
        guide.findViewById(R.id.tv_privacy).performClick();
        assertPage(shadowOf(app).getNextStartedActivity(), "隐私政策", base + "pages/privacy.html");
        guide.findViewById(R.id.tv_agreement).performClick();
        assertPage(shadowOf(app).getNextStartedActivity(), "用户协议", base + "pages/agreement.html");

        guide.findViewById(R.id.tv_quit).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void deniedPermissionsLeadToTheAppSettings() {
        Activity guide = guide();
        guide.findViewById(R.id.iv_checkbox).performClick();
        guide.findViewById(R.id.tv_enter).performClick();
        // After ticking and entering, 100 ms lets the guide issue its request for four
        // permissions.
        AppHost.run(100);
        // the person at the device denies the request
        ShadowActivity.PermissionsRequest req = shadowOf(guide).getLastRequestedPermission();
        assertEquals(4, req.requestedPermissions.length);
        // All four answers are set to denied and handed back through onRequestPermissionsResult,
        // the path the system would take.
        int[] results = new int[4];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        guide.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        AppHost.run(100);

        // The settings popup may sit anywhere in the window's tree, so find searches it
        // depth-first.
        PermissionSettingPopup popup = find(guide.getWindow().getDecorView(), PermissionSettingPopup.class);
        popup.findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Confirming opens this app's details screen in system settings, detaches the popup and
        // leaves the guide open.
        assertNull(popup.getParent());
        assertFalse(guide.isFinishing());
    }

    /** First start up to the guide, with the config (page links) loaded. */
    private Activity guide() {
        AppHost.launch();
        Activity guide = AppHost.next(10_000);
        assertTrue(guide instanceof PermissionGuideActivity);
        // Waits in 10 ms steps, up to 5 s of app time, until the cached config response is
        // non-null, before any link is tapped.
        for (int i = 0; i < 500 && IuleCache.getInstance().getConfigResponse() == null; i++) {
            AppHost.run(10);
        }
        return guide;
    }

    private static void assertPage(Intent intent, String title, String url) {
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /**
     * Checks the view itself first, then each child in order, and returns the first instance of
     * cls, or null when the subtree has none.
     */
    static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
