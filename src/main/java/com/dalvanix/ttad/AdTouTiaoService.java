/*
 * Adapts the core ad-play interface to the TTAdSdk library. Each load method first initialises the
 * SDK from the slot model if needed. It then builds an AdSlot from the model's fields and hands
 * the SDK's ad-native loader plus that slot to a format-specific call object. The returned call is
 * only configured: nothing is requested until the caller invokes its load(). Failures are never
 * thrown; a null model or any exception while building yields that format's ErrorCall, whose error
 * reaches the error callback only when its run() executes.
 */
package com.dalvanix.ttad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.base.AdPlayService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.splash.AdSplashCall;

public class AdTouTiaoService implements AdPlayService {

    /**
     * Set only after TTAdSdk.init returns without throwing, so a failed attempt leaves it false
     * and the next load method tries initialisation again; once true, every later preInit returns
     * at once.
     */
    private boolean mIsInit;

    /**
     * Runs at the start of every load method. A null model skips init entirely because the app id
     * and name come from it. The application context, not the activity, is handed to the SDK, so
     * the init is not tied to one activity's lifetime.
     */
    void preInit(Context context, AdSlotModel mModel) {
        if (mModel == null) {
            return;
        }
        if (mIsInit) {
            return;
        }
        try {
            TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder()
                    .appId(mModel.getAppId())
                    .appName(mModel.getAppName())
                    .useTextureView(true)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(false)
                    .directDownloadNetworkType(4, 3, 5)
                    .supportMultiProcess(true)
                    .build());
            mIsInit = true;
        } catch (Exception e) {
            Log.d("TouTiao", String.valueOf(e.getMessage()));
        }
    }

    /**
     * The reward slot fixes the express size at 500 by 500 instead of reading it from the model,
     * and reuses the app name as the reward name. Amount, user id and orientation are copied from
     * the model.
     */
    @Override
    public AdRewardVideoCall loadRewardVideo(Activity activity, AdSlotModel mModel) {
        preInit(activity, mModel);
        if (mModel != null) {
            try{
                TTAdRewardVideoCall mCall = new TTAdRewardVideoCall();
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(mModel.getCodeId())
                        .setSupportDeepLink(true)
                        .setAdCount(mModel.getAdCount())
                        .setExpressViewAcceptedSize(500, 500)
                        .setRewardName(mModel.getAppName())
                        .setRewardAmount(mModel.getAmount())
                        .setUserID(mModel.getUserId())
                        .setOrientation(mModel.getOrientation())
                        .setMediaExtra("")
                        .build();
                // config only stores the loader and slot, so the caller must still call load() on
                // the returned call to request an ad.
                mCall.config(TTAdSdk.getAdManager().createAdNative(activity), slot);
                return mCall;
            }catch (Exception e){
                return new TTAdRewardVideoCall.ErrorCall(new Error(e.getMessage()));
            }
        }
        // Reached only for a null model; the ErrorCall carries a fixed message and reports it once
        // run() is called.
        return new TTAdRewardVideoCall.ErrorCall(new Error("没有合适的代码位"));
    }

    /**
     * Banner, interstitial and express slots share one shape: code id, ad count and express size
     * from the model, deep links enabled, and a fixed 640 by 320 image size.
     */
    @Override
    public AdBannerCall loadBannerAd(Activity activity, AdSlotModel mModel) {
        preInit(activity, mModel);
        if (mModel != null){
            try{
                TTAdBannerCall mCall = new TTAdBannerCall();
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(mModel.getCodeId())
                        .setSupportDeepLink(true)
                        .setAdCount(mModel.getAdCount())
                        .setExpressViewAcceptedSize(mModel.getExpressWidth(), mModel.getExpressHeight())
                        .setImageAcceptedSize(640, 320)
                        .build();
                mCall.config(TTAdSdk.getAdManager().createAdNative(activity), slot);
                return mCall;
            }catch (Exception e){
                return new TTAdBannerCall.ErrorCall(new Error(e.getMessage()));
            }
        }
        return new TTAdBannerCall.ErrorCall(new Error("没有合适的代码位"));
    }

    @Override
    public AdInterstitialCall loadInterstitialAd(Activity activity, AdSlotModel mModel) {
        preInit(activity, mModel);
        if (mModel != null){
            try{
                TTAdInterstitialCall mCall = new TTAdInterstitialCall();
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(mModel.getCodeId())
                        .setSupportDeepLink(true)
                        .setAdCount(mModel.getAdCount())
                        .setExpressViewAcceptedSize(mModel.getExpressWidth(), mModel.getExpressHeight())
                        .setImageAcceptedSize(640, 320)
                        .build();
                mCall.config(TTAdSdk.getAdManager().createAdNative(activity), slot);
                return mCall;
            }catch (Exception e){
                e.printStackTrace();
                return new TTAdInterstitialCall.ErrorCall(new Error(e.getMessage()));
            }
        }
        return new TTAdInterstitialCall.ErrorCall(new Error("没有合适的代码位"));
    }

    @Override
    public AdExpressCall loadExpressAd(Activity activity, AdSlotModel mModel) {
        preInit(activity, mModel);
        if (mModel != null){
            try{
                TTAdExpressCall mCall = new TTAdExpressCall();
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(mModel.getCodeId())
                        .setSupportDeepLink(true)
                        .setAdCount(mModel.getAdCount())
                        .setExpressViewAcceptedSize(mModel.getExpressWidth(), mModel.getExpressHeight())
                        .setImageAcceptedSize(640, 320)
                        .build();
                mCall.config(TTAdSdk.getAdManager().createAdNative(activity), slot);
                return mCall;
            }catch (Exception e){
                e.printStackTrace();
                return new TTAdExpressCall.ErrorCall(new Error(e.getMessage()));
            }
        }
        return new TTAdExpressCall.ErrorCall(new Error("没有合适的代码位"));
    }

    /**
     * The splash slot sets only the code id and feeds the model's express width and height into
     * the image size; it has no deep-link flag or ad count.
     */
    @Override
    public AdSplashCall loadSplashAd(Activity activity, AdSlotModel mModel) {
        preInit(activity, mModel);
        if (mModel != null){
            try{
                TTAdSplashCall mCall = new TTAdSplashCall();
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(mModel.getCodeId())
                        .setImageAcceptedSize(mModel.getExpressWidth(), mModel.getExpressHeight())
                        .build();
                mCall.config(TTAdSdk.getAdManager().createAdNative(activity), slot);
                return mCall;
            }catch (Exception e){
                e.printStackTrace();
                return new TTAdSplashCall.ErrorCall(new Error(e.getMessage()));
            }
        }
        return new TTAdSplashCall.ErrorCall(new Error("没有合适的代码位"));
    }
}
