/*
 * Tests HomeActivity and the interstitial logic in BaseActivity. It covers tab switching and the
 * back key, the one-time guide popups shown for certain phone brands, and when interstitials show:
 * after time away from the app, under the server's per-day limit, and when an ad platform returns
 * no sources. home() shows a fresh Home through AppHost. awayFor stops and restarts a controller
 * with the clock moved on, until runs the looper in 10 ms steps, and today() builds the date key
 * passed to SPUtil's interstitial counter.
 */
package com.dalvanix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdPlayService;
import com.dalvanix.ad_core.interstitial.BaseAdInterstitialCall;
import com.dalvanix.screen.R;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.ui.popup.OPPOPermissionGuidePopup;
import com.dalvanix.screen.ui.popup.VivoPermissionGuidePopup;
import com.dalvanix.screen.uitl.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home shell, and BaseActivity's daily interstitial count. */
public class HomeTest extends AppTestBase {

    @Test
    public void tabsSwitchThePagesAndBackGoesToTheLauncher() {
        Activity home = home();
        // After AppTestBase's reset, the app counts as on its first start.
        assertTrue(SPUtil.get().getFirstStart());
        ViewPager pager = home.findViewById(R.id.viewPager);
        home.findViewById(R.id.ll_manage).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected tab's text takes the red color and the other tab turns gray-blue.
        assertEquals(Color.parseColor("#ffff6772"), color(home, R.id.tv_manage));
        assertEquals(Color.parseColor("#A2B3CB"), color(home, R.id.tv_record));
        home.findViewById(R.id.ll_record).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.parseColor("#ffff6772"), color(home, R.id.tv_record));
        assertEquals(Color.parseColor("#A2B3CB"), color(home, R.id.tv_manage));

        // Back opens the launcher, and Home stays alive without finishing.
        home.onBackPressed();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void firstStartOnOppoOrVivoShowsTheirGuideOnce() {
        ShadowBuild.setBrand("OPPO");
        // The guide shows on the first Home; a second Home in the same run shows none.
        assertNotNull(PermissionGuideTest.find(home().getWindow().getDecorView(), OPPOPermissionGuidePopup.class));
        assertNull(PermissionGuideTest.find(home().getWindow().getDecorView(), OPPOPermissionGuidePopup.class));

        SPUtil.get().setFirstStart(false);
        ShadowBuild.setBrand("vivo");
        Activity home = home();
        assertNotNull(PermissionGuideTest.find(home.getWindow().getDecorView(), VivoPermissionGuidePopup.class));
        // Only the guide for the brand now set appears.
        assertNull(PermissionGuideTest.find(home.getWindow().getDecorView(), OPPOPermissionGuidePopup.class));
    }

    /** The app's System.currentTimeMillis follows Robolectric's clock once its class is instrumented. */
    @Test
    @Config(instrumentedPackages = "com.dalvanix.screen.uitl")
    public void interstitialShowsWhenTheAppReturnsAfterFiveMinutesAway() {
        AdCoreTest.setAdConfigFromServer();
        // Built through a controller instead of AppHost.show, so the test can pause, stop, restart
        // and resume it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.run(100);
        // Four minutes away is under the five-minute gap, so no ad shows.
        awayFor(home, Duration.ofMinutes(4));
        assertNull(ShadowDialog.getLatestDialog());

        // Six minutes away passes the gap: an interstitial dialog shows, and today's count becomes
        // 1.
        awayFor(home, Duration.ofMinutes(6));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(1, SPUtil.get().getInterstitialCount(today()));
    }

    @Test
    public void interstitialsPerDayFollowTheServersAdShowTimes() {
        AdCoreTest.setAdConfigFromServer();
        // isShow 1 with interstitialTime 2 allows two interstitials per day.
        server.put("adShowTimes", "{\"value\":{\"isShow\":1,\"interstitialTime\":2}}");
        BaseActivity home = (BaseActivity) home();
        for (int i = 1; i <= 3; i++) {
            int shown = i;
            home.triggerAd();
            // Waits up to 2 s for the i-th dialog; each ad is then dismissed before the next
            // trigger.
            until(2000, () -> ShadowDialog.getShownDialogs().size() == shown);
            if (ShadowDialog.getLatestDialog() != null) {
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        // The third trigger showed nothing, because the day's count had reached the limit of 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(2, SPUtil.get().getInterstitialCount(today()));

        SPUtil.get().setInterstitialCount(today(), 0);
        // With the count back at 0 but isShow set to 0, a trigger must still show no ad.
        server.put("adShowTimes", "{\"value\":{\"isShow\":0,\"interstitialTime\":2}}");
        home.triggerAd();
        AppHost.run(2000);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void interstitialLoadWithoutSourcesShowsNothing() throws Exception {
        AdCoreTest.setAdConfigFromServer();
        // an ad platform that answers a load with no source list
        ((Map<String, AdPlayService>) getField(getField(IuleAdService.getInstance(), "mManager"), "mAdPlays"))
                .replaceAll((name, platform) -> (AdPlayService) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{AdPlayService.class}, (proxy, method, args) -> new BaseAdInterstitialCall() {
                            // Calls the load callback with a null source list, which the
                            // interstitial path in BaseActivity must handle.
                            public void load() {
                                loadCallback.invoke(null);
                            }

                            public void destroy() {
                            }
                        }));
        BaseActivity home = (BaseActivity) home();
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected here, so the test can assert
        // that none occurred.
        RxJavaPlugins.setErrorHandler(crashes::add);
        home.triggerAd();
        AppHost.run(1000);
        assertEquals(Collections.emptyList(), crashes);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void overlayAnswerReachingARecreatedHomeIsTakenQuietly() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.run(100);
        home.get().findViewById(R.id.tv_confirm).performClick(); // the overlay prompt: to the settings screen
        home.recreate();
        // The result for the settings request is delivered to the recreated instance, which never
        // started that request.
        shadowOf(home.get()).callOnActivityResult(1006, Activity.RESULT_CANCELED, null);
        assertFalse(home.get().isFinishing());
    }

    private Activity home() {
        return AppHost.show(new Intent(app, HomeActivity.class));
    }

    /** The person leaves the app (Home stops) and comes back after the given time. */
    private static void awayFor(ActivityController<HomeActivity> home, Duration away) {
        // Pausing and stopping Home, then moving the clock on, models time spent outside the app.
        home.pause().stop();
        ShadowSystemClock.advanceBy(away);
        home.restart().resume();
        until(2000, () -> ShadowDialog.getLatestDialog() != null);
    }

    /** Runs the app until done holds, at most ms of its clock. */
    private static void until(long ms, java.util.function.BooleanSupplier done) {
        // Stops as soon as done holds, so ms is only an upper bound on the looper time run.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 10) {
            AppHost.run(10);
        }
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Year times 10000 plus month times 100 plus day; Calendar months start at 0, hence the
        // plus one.
        return "" + (c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH));
    }
}
