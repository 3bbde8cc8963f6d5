/*
 * Entry point for loading each of the five ad kinds. Every method takes the hosting Activity and
 * an AdSlotModel and returns that kind's call object, whose listeners and load the caller then
 * drives.
 */
package com.dalvanix.ad_core.base;

import android.app.Activity;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

public interface AdPlayService {

    AdRewardVideoCall loadRewardVideo(Activity activity, AdSlotModel model);

    AdBannerCall loadBannerAd(Activity activity, AdSlotModel model);

    AdSplashCall loadSplashAd(Activity activity, AdSlotModel model);

    AdInterstitialCall loadInterstitialAd(Activity activity, AdSlotModel model);

    AdExpressCall loadExpressAd(Activity activity, AdSlotModel model);
}
