/*
 * Tests the ad core through IuleAdService as the app drives it. Each test sets an ad config, which
 * is a list of slots, starts a load call with onAdLoad and onAdError callbacks, runs the main
 * looper with AppHost.run, and checks what reached the shared events list. slot builds one slot
 * from JSON, and CountingList counts config reads to show how many load attempts were made.
 * AppTestBase clears the IuleAdService singleton before each test, so configs do not carry over
 * between tests.
 */
package com.dalvanix;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialInteractionListener;
import com.dalvanix.ad_core.interstitial.AdInterstitialRender;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.splash.AdSplashCall;
import com.dalvanix.ad_core.splash.AdSplashInteractionListener;
import com.dalvanix.screen.api.Api;
import com.dalvanix.screen.bean.request.ConfigRequset;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad core as the app uses it, and AdManager's slot choice, retries and error delivery. */
public class AdCoreTest extends AppTestBase {

    private Activity activity;
    /**
     * Collects what the callbacks report: strings, and in one test a view. Tests that use
     * assertEquals depend on the order of the entries.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void activity() {
        // setup() takes the activity through create, start and resume, so ads that open dialogs
        // have a live window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachAdKindLoadsFromTheServersConfig() {
        // The slots and code ids here are the ones the test API server returns for the ad config
        // request.
        setAdConfigFromServer();
        IuleAdService ads = IuleAdService.getInstance();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        ads.loadSplashAd(activity, "splash").onAdLoad(source -> source
                .setAdInteractionListener(new AdSplashInteractionListener() {
                    @Override
                    public void onAdTimeOver() {
                        events.add("splash time over");
                    }
                }).render(container)).load();
        ads.loadInterstitialAd(activity, "lock_page").onAdLoad(sources -> sources.get(0)
                .setAdInterstitialInteractionListener(new AdInterstitialInteractionListener() {
                    @Override
                    public void onRenderSuccess(AdInterstitialRender render) {
                        render.show(activity);
                    }
                }).render()).load();
        ads.loadRewardVideo(activity, "reward_window").onAdLoad(source -> {
            events.add(source.codeId());
            source.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                @Override
                public void onRewardVerify(boolean verify, int amount, String name) {
                    events.add(verify + " " + amount + " " + name);
                }
            }).render(activity);
        }).load();
        ads.loadExpressAd(activity, "finish_window").onAdLoad(sources -> events.add(sources.get(0).getAdView())).load();
        // Four seconds of looper time let all four loads finish and the splash run out its time.
        AppHost.run(4000);

        // The splash render added exactly one view to the container.
        assertEquals(1, container.getChildCount());
        assertTrue(events.contains("splash time over"));
        // The reward source reported the code id of the reward_window slot from the server's
        // config.
        assertTrue(events.contains("945310003"));
        assertTrue(events.contains("true 1 录制次数"));
        assertTrue(events.stream().anyMatch(e -> e instanceof View));
        // the interstitial and the reward video each show in a dialog over the activity
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void slotIsTheFirstMatchOfSceneAndType() {
        // The reward slot comes first for lock_page, so the lookup must skip it by type and use
        // the first interstitial slot, which loads.
        IuleAdService.getInstance().setAdConfig(Arrays.asList(slot("ttad", "lock_page", "reward", "945310003"),
                slot("ttad", "lock_page", "interstitial", "945310002"), slot("ttad", "lock_page", "interstitial", "1")));
        loadInterstitial();
        assertEquals(Arrays.asList("load"), events);

        events.clear();
        // Code id 1 is now the first match; the loadable slot after it is not used, so only the
        // error arrives.
        IuleAdService.getInstance().setAdConfig(Arrays.asList(slot("ttad", "lock_page", "interstitial", "1"),
                slot("ttad", "lock_page", "interstitial", "945310002")));
        loadInterstitial();
        assertEquals(Arrays.asList("error 代码位不存在或类型不符: 1"), events);
    }

    @Test
    public void failingLoadIsTriedFiveTimesAndASuccessAfterAFailureIsDelivered() {
        // CountingList counts each config read, which shows how many times the load was attempted.
        CountingList slots = new CountingList();
        slots.add(slot("ttad", "reward_window", "reward", "1"));
        IuleAdService.getInstance().setAdConfig(slots);
        loadReward().load();
        AppHost.run(500);
        // Five reads mean five attempts, and only one error is delivered, after the last attempt.
        assertEquals(5, slots.reads);
        assertEquals(Arrays.asList("error 代码位不存在或类型不符: 1"), events);

        // each retry reads the config again: the second attempt finds a code id that loads
        events.clear();
        IuleAdService.getInstance().setAdConfig(Arrays.asList(slot("ttad", "reward_window", "reward", "1")));
        AdRewardVideoCall call = loadReward();
        call.load();
        // The config is swapped after load() but before the looper runs, so only attempts made
        // after this line see the new code id.
        IuleAdService.getInstance().setAdConfig(Arrays.asList(slot("ttad", "reward_window", "reward", "945310003")));
        AppHost.run(500);
        // A single load event and no error: failures before a successful retry are not reported.
        assertEquals(Arrays.asList("load 945310003"), events);
    }

    @Test
    public void errorFoundBeforeTheCallbacksReachesTheCallerOnLoad() {
        // a slot of a platform without a service, and no slot at all for the splash
        IuleAdService.getInstance().setAdConfig(Arrays.asList(slot("gdt", "finish_window", "express", "945310004")));
        AdExpressCall express = IuleAdService.getInstance()
                .loadExpressAd(activity, "finish_window").onAdError(e -> events.add(e.getMessage()));
        AdSplashCall splash = IuleAdService.getInstance()
                .loadSplashAd(activity, "splash").onAdError(e -> events.add(e.getMessage()));
        // Errors found while the calls are built are held back until load() is called.
        assertTrue(events.isEmpty());
        express.load();
        splash.load();
        // Messages arrive in the order of the load() calls: first the missing platform service for
        // express, then the missing splash slot.
        assertEquals(Arrays.asList("广告加载过程错误", "没找到指定id的广告数据"), events);
    }

    private void loadInterstitial() {
        IuleAdService.getInstance().loadInterstitialAd(activity, "lock_page")
                .onAdLoad(sources -> events.add("load"))
                .onAdError(e -> events.add("error " + e.getMessage())).load();
        // Half a second of looper time is enough for the load and, when it fails, for all its
        // retries.
        AppHost.run(500);
    }

    private AdRewardVideoCall loadReward() {
        return IuleAdService.getInstance().loadRewardVideo(activity, "reward_window")
                .onAdLoad(source -> events.add("load " + source.codeId()))
                .onAdError(e -> events.add("error " + e.getMessage()));
    }

    /** What SplashActivity does on start: the server's ad config handed to IuleAdService. */
    static void setAdConfigFromServer() {
        // With AppTestBase running io work on the calling thread, blockingFirst returns the
        // response at once; getData().value is the slot list.
        IuleAdService.getInstance().setAdConfig(Api.getInstance().getApiService()
                .adConfigRequest(10001, "adConfig", new ConfigRequset()).blockingFirst().getData().value);
    }

    static AdSlotModel slot(String platform, String scene, String type, String codeId) {
        // Every field is filled as the server sends it, such as appId, counts and express size;
        // only platform, scene, type and codeId vary.
        return new Gson().fromJson("{\"platform\":\"" + platform + "\",\"adScene\":\"" + scene + "\",\"adType\":\""
                + type + "\",\"codeId\":\"" + codeId + "\",\"appId\":\"5310001\",\"appName\":\"录屏\",\"adCount\":1,"
                + "\"amount\":1,\"expressWidth\":300,\"expressHeight\":200}", AdSlotModel.class);
    }

    /** The ad config list; each slot lookup reads it once per attempt. */
    private static class CountingList extends ArrayList<AdSlotModel> {
        /**
         * Counts every get(index) call across all attempts, not distinct slots.
         */
        int reads;

        @Override
        public AdSlotModel get(int index) {
            reads++;
            return super.get(index);
        }
    }
}
