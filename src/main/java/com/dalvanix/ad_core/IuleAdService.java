/*
 * Exposes ad loading as a lazily created, process-wide singleton that delegates every call to one
 * AdManager. It fills in the fixed ad type constant for each format, so callers pass only the
 * activity and the scene. Slot config must be set through setAdConfig before any load can find a
 * slot.
 */
package com.dalvanix.ad_core;

import android.app.Activity;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.AdService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

import java.util.List;

public class IuleAdService implements AdService {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile IuleAdService adService;

    /**
     * Checks once without the lock as a fast path and again inside it, so two threads racing on
     * first use still create only one instance.
     */
    public static IuleAdService getInstance() {
        if (adService == null) {
            synchronized (IuleAdService.class) {
                if (adService == null) {
                    adService = new IuleAdService();
                }
            }
        }
        return adService;
    }


    private String firstPlayPlatform;
    private int ttadCount;
    private int gdtCount;

    private IuleAdService() {
    }

    /**
     * Built together with the instance, so the platform service lookup in the AdManager
     * constructor happens once, on the first getInstance call.
     */
    private AdManager mManager = new AdManager();

    public void setAdConfig(List<AdSlotModel> adSlotModels) {
          mManager.setAdConfig(adSlotModels);
    }

    /**
     * Each loader returns its adapter at once, and results and errors arrive through it.
     */
    @Override
    public AdRewardVideoCall loadRewardVideo(Activity activity, String adScene){
         return mManager.loadRewardVideoAd(activity,adScene,AdConst.REWARD_AD);
    };

    @Override
    public AdBannerCall loadBannerAd(Activity activity, String adScene){
       return mManager.loadBannerAd(activity,adScene,AdConst.BANNER_AD);
    }

    @Override
    public AdInterstitialCall loadInterstitialAd(Activity activity,String adScene){
        return mManager.loadInterstitialAd(activity,adScene,AdConst.INTERSTITIAL_AD);
    };

    @Override
    public AdExpressCall loadExpressAd(Activity activity,String adScene){
        return mManager.loadExpressAd(activity,adScene,AdConst.Express_AD);
    };
    @Override
    public AdSplashCall loadSplashAd(Activity activity,String adScene){
        return mManager.loadSplashAd(activity,adScene,AdConst.SPLASH_AD);
    }

}
