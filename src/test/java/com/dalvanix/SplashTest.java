package com.dalvanix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.ui.PermissionGuideActivity;
import com.dalvanix.screen.ui.SplashActivity;
import com.dalvanix.screen.uitl.SPUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SplashActivity's branches after the first start: where startup goes when the splash ad cannot play. The
 * permissions the manifest asks for count as granted unless a test turns one off.
 */
public class SplashTest extends AppTestBase {

    @Before
    public void startedBefore() {
        SPUtil.get().setFirstStart(true);
    }

    @Test
    public void splashAdShownWithoutPermissionsGoesToTheGuide() {
        // the phone permission is not granted (Robolectric counts every permission the manifest asks for as granted)
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = Arrays.stream(info.requestedPermissions)
                .filter(p -> !p.equals(Manifest.permission.READ_PHONE_STATE)).toArray(String[]::new);
        AppHost.launch();
        assertTrue(AppHost.next(10_000) instanceof PermissionGuideActivity);
    }

    @Test
    public void splashAdErrorMovesOnToHome() {
        server.put("adConfig", "{\"value\":[" + new Gson().toJson(
                AdCoreTest.slot("ttad", "splash", "splash", "1")) + "]}");
        AppHost.launch();
        assertTrue(AppHost.next(10_000) instanceof HomeActivity);
    }

    @Test
    public void splashAdTimeoutMovesOnToHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().start().resume().get();
        // run the main looper task by task until the ad config arrives and the splash ad is requested
        View container = splash.findViewById(R.id.splash_container);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 5000 && container.getVisibility() != View.VISIBLE; i++) {
            if (looper.isIdle()) {
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
        }
        // the main thread is held up for 6 s before the ad SDK can answer
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // on to Home at once, no ad shown (a shown ad would count down three seconds first)
        assertTrue(AppHost.next(1000) instanceof HomeActivity);
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_ad_container)).getChildCount());
    }

    @Test
    public void failedAdConfigMovesOnToHome() {
        server.stop();
        AppHost.launch();
        assertTrue(AppHost.next(10_000) instanceof HomeActivity);
    }
}
