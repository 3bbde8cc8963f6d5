/*
 * Offers the same five loaders as AdPlayService, but names each ad slot by a string code id
 * instead of a slot model. Each takes the hosting Activity and returns the matching call object
 * for the caller to set up and load.
 */
package com.dalvanix.ad_core.base;

import android.app.Activity;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

public interface AdService {

    AdRewardVideoCall loadRewardVideo(Activity activity, String codeId);

    AdBannerCall loadBannerAd(Activity activity, String codeId);

    AdSplashCall loadSplashAd(Activity activity, String codeId);

    AdInterstitialCall loadInterstitialAd(Activity activity, String codeId);

    AdExpressCall loadExpressAd(Activity activity, String codeId);
}
