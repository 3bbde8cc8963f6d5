/*
 * Routes requests for five ad formats (reward video, banner, interstitial, express and splash) to
 * a platform service found at construction. It picks the slot config by scene and type from the
 * list given to setAdConfig. Each public load method creates a call adapter and runs a private
 * loader, which gets a platform call, wires its callbacks to the adapter and stores the call in
 * it; the method then returns the adapter. On a platform error the loader calls itself with one
 * fewer attempt, and only the fifth platform failure reaches the adapter. Until setAdConfig runs,
 * every load reports the lookup error.
 */
package com.dalvanix.ad_core;

import android.app.Activity;
import android.util.Log;

import com.dalvanix.ad_core.banner.AdBannerCall;
import com.dalvanix.ad_core.banner.AdBannerCallAdapter;
import com.dalvanix.ad_core.banner.AdBannerSource;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.AdPlayService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressCall;
import com.dalvanix.ad_core.express.AdExpressCallAdapter;
import com.dalvanix.ad_core.express.AdExpressSource;
import com.dalvanix.ad_core.interstitial.AdInterstitialCall;
import com.dalvanix.ad_core.interstitial.AdInterstitialCallAdapter;
import com.dalvanix.ad_core.interstitial.AdInterstitialSource;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoCallAdapter;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.ad_core.service.Services;
import com.dalvanix.ad_core.splash.AdSplashCall;
import com.dalvanix.ad_core.splash.AdSplashCallAdapter;
import com.dalvanix.ad_core.splash.AdSplashSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    /**
     * Slot configurations searched by scene and type. This is null until setAdConfig runs, and it
     * is held by reference, so later changes to the passed list are seen by later lookups.
     */
    private List<AdSlotModel> adSlotModels;

    /**
     * Platform services keyed by package constant. Only one package is tried, so this holds at
     * most one entry, and it stays empty if the lookup returned null.
     */
    Map<String, AdPlayService> mAdPlays = new HashMap<String, AdPlayService>();
    public AdManager(){
        // Loops over a one-element array, so each added package constant adds a lookup here. The
        // loaders, though, only map the TTAD platform to a key.
        for(String item:new String[]{AdConst.TTAD_PACKAGE}){
            AdPlayService item_ad = Services.get(item, AdPlayService.class);
            if(item_ad != null){
                mAdPlays.put(item,item_ad);
            }
        }
    }


    /**
     * Replaces the whole slot list. The argument must be non-null, because its toString is logged,
     * which throws NullPointerException on null.
     */
    public void setAdConfig(List<AdSlotModel> adSlotModels) {
        this.adSlotModels = adSlotModels;
        Log.d("setAdConfig", adSlotModels.toString());
    }

    /**
     * Each public loader passes 5 as the attempt count. The count<5 checks also treat that same
     * literal as the first attempt, so if one is changed without the others, the first attempt
     * would load by itself or a retry would wait.
     */
    public AdRewardVideoCall loadRewardVideoAd(Activity activity, String adScene, String adType){
        AdRewardVideoCallAdapter callAdapter = new AdRewardVideoCallAdapter();
        innerLoadRewardVideo(activity,adScene,adType,callAdapter,5);
        return callAdapter;
    }
    public AdBannerCall loadBannerAd(Activity activity, String adScene, String adType){
        AdBannerCallAdapter callAdapter = new AdBannerCallAdapter();
        innerLoadBanner(activity,adScene,adType,callAdapter,5);
        return callAdapter;
    }
    public AdInterstitialCall loadInterstitialAd(Activity activity,String adScene,String adType){
        AdInterstitialCallAdapter callAdapter = new AdInterstitialCallAdapter();
        innerLoadInterstitialAd(activity,adScene,adType,callAdapter,5);
        return callAdapter;
    }
    public AdExpressCall loadExpressAd(Activity activity,String adScene,String adType){
        AdExpressCallAdapter callAdapter = new AdExpressCallAdapter();
        innerLoadExpress(activity,adScene,adType,callAdapter,5);
        return callAdapter;
    }
    public AdSplashCall loadSplashAd(Activity activity,String adScene,String adType){
        AdSplashCallAdapter callAdapter = new AdSplashCallAdapter();
        innerLoadSplash(activity,adScene,adType,callAdapter,5);
        return callAdapter;
    }

    /**
     * 内部逻辑实现
     * count: number of load attempts left, including this one
     **/
    private void innerLoadBanner(Activity activity,String adScene,String adType, final AdBannerCallAdapter callAdapter, int count) {
        // Attempts left after this one. With count 5 this is 4, so the error callback retries and
        // loads the next call. With count 1 it is 0, so the error goes to the adapter.
        final int tempCount = count - 1;
        // The lookup runs again on every retry and returns the first match, so retries reuse the
        // same slot while the list is unchanged. A missing slot reports the lookup error at once,
        // however many attempts remain.
        final AdSlotModel adSlotModel = getAdSlotModelSync(adScene,adType);
        if(adSlotModel != null){
            try{
                // Stays empty for any platform other than TTAD. mAdPlays then returns null for the
                // empty key, the call below throws, and the catch turns that into the generic load
                // error.
                String platform = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)){
                   platform = AdConst.TTAD_PACKAGE;
                }
                // Also throws into the catch when no service was stored under the package key.
                final AdBannerCall call = mAdPlays.get(platform).loadBannerAd(activity,adSlotModel);
                call.onLoad(new Function1<List<AdBannerSource>>(){
                    @Override
                    public void invoke(List<AdBannerSource> adBannerSources) {
                        callAdapter.didAdLoad(adBannerSources);
                    }
                }).onError(new Function1<Error>(){
                    @Override
                    public void invoke(Error error) {
                        if(tempCount>0){
                            // Destroys the failed call before the retry creates its replacement,
                            // which setCall then puts on the adapter in its place.
                            call.destroy();
                            // Starting from 5, the chain runs attempts with counts 5, 4, 3, 2 and
                            // 1. The error of the count-1 attempt has tempCount 0 and goes to the
                            // adapter, so a slot that always fails gives five loads and one error
                            // callback.
                            innerLoadBanner(activity,adScene,adType,callAdapter,tempCount);
                        }else{
                            callAdapter.didAdError(error);
                        }
                    }
                });
                // Set before load() below, so the adapter already holds this call when loading
                // starts. Each retry overwrites it with the newer call.
                callAdapter.setCall(call);
                // A retry loads at once; the first attempt (count 5) waits for the caller's load().
                if(count<5){
                    call.load();
                }
            }catch (Exception ex){
                // Any exception while resolving the service or wiring the call ends the chain with
                // the generic error, and no retry follows.
                ex.printStackTrace();
                callAdapter.didAdError(new Error("广告加载过程错误"));
            }
        }else{
            callAdapter.didAdError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Same flow as innerLoadBanner, using the interstitial call's onAdLoad and onAdError and the
     * adapter's didLoad and didError.
     */
    private void innerLoadInterstitialAd(Activity activity,String adScene,String adType, final AdInterstitialCallAdapter callAdapter, int count) {
        final int tempCount = count - 1;
        final AdSlotModel adSlotModel = getAdSlotModelSync(adScene,adType);
        if(adSlotModel != null){
            try{
                String platform = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)){
                    platform = AdConst.TTAD_PACKAGE;
                }
                final AdInterstitialCall call = mAdPlays.get(platform).loadInterstitialAd(activity,adSlotModel);
                call.onAdLoad(new Function1<List<AdInterstitialSource>>(){
                    @Override
                    public void invoke(List<AdInterstitialSource> adInterstitialSources) {
                        callAdapter.didLoad(adInterstitialSources);
                    }
                }).onAdError(new Function1<Error>(){
                    @Override
                    public void invoke(Error error) {
                        if(tempCount>0){
                            call.destroy();
                            innerLoadInterstitialAd(activity,adScene,adType,callAdapter,tempCount);
                        }else{
                            callAdapter.didError(error);
                        }
                    }
                });
                callAdapter.setCall(call);
                // A retry loads at once; the first attempt (count 5) waits for the caller's load().
                if(count<5){
                    call.load();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                callAdapter.didError(new Error("广告加载过程错误"));
            }
        }else{
            callAdapter.didError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Same retry flow as innerLoadBanner, except that a failed call is not destroyed before the
     * next attempt replaces it on the adapter.
     */
    private void innerLoadRewardVideo(final Activity activity,final String adScene,final String adType, final AdRewardVideoCallAdapter callAdapter, int count) {
        final int tempCount = count - 1;
        final AdSlotModel adSlotModel = getAdSlotModelSync(adScene,adType);
        if(adSlotModel != null){
            try{
                String platform = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)){
                    platform = AdConst.TTAD_PACKAGE;
                }
                final AdRewardVideoCall call = mAdPlays.get(platform).loadRewardVideo(activity,adSlotModel);
                call.onAdLoad(new Function1<AdRewardVideoSource>(){
                    @Override
                    public void invoke(AdRewardVideoSource adRewardVideoSource) {
                        // Stamps the slot's code id on the loaded source before handing it on, so
                        // the source carries the code id of the slot that loaded it.
                        adRewardVideoSource.setCodeId(adSlotModel.getCodeId());
                        callAdapter.didLoad(adRewardVideoSource);
                    }
                }).onAdError(new Function1<Error>(){
                    @Override
                    public void invoke(Error error) {
                        if(tempCount>0){
                            innerLoadRewardVideo(activity,adScene,adType,callAdapter,tempCount);
                        }else{
                            callAdapter.didError(error);
                        }
                    }
                });
                callAdapter.setCall(call);
                // A retry loads at once; the first attempt (count 5) waits for the caller's load().
                if(count<5){
                    call.load();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                callAdapter.didError(new Error("广告加载过程错误"));
            }
        }else{
            callAdapter.didError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Same flow as innerLoadBanner, including destroying the failed call before each retry.
     */
    private void innerLoadExpress(Activity activity,String adScene,String adType, final AdExpressCallAdapter callAdapter, int count) {
        final int tempCount = count - 1;
        final AdSlotModel adSlotModel = getAdSlotModelSync(adScene,adType);
        if(adSlotModel != null){
            try{
                String platform = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)){
                    platform = AdConst.TTAD_PACKAGE;
                }
                final AdExpressCall call = mAdPlays.get(platform).loadExpressAd(activity,adSlotModel);
                call.onAdLoad(new Function1<List<AdExpressSource>>(){
                    @Override
                    public void invoke(List<AdExpressSource> adExpressSources) {
                        callAdapter.didAdLoad(adExpressSources);
                    }
                }).onAdError(new Function1<Error>(){
                    @Override
                    public void invoke(Error error) {
                        if(tempCount>0){
                            call.destroy();
                            innerLoadExpress(activity,adScene,adType,callAdapter,tempCount);
                        }else{
                            callAdapter.didAdError(error);
                        }
                    }
                });
                callAdapter.setCall(call);
                // A retry loads at once; the first attempt (count 5) waits for the caller's load().
                if(count<5){
                    call.load();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                callAdapter.didAdError(new Error("广告加载过程错误"));
            }
        }else{
            callAdapter.didAdError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Same retry flow as innerLoadRewardVideo, with a timeout callback added.
     */
    private void innerLoadSplash(Activity activity,String adScene,String adType, final AdSplashCallAdapter callAdapter, int count) {
        final int tempCount = count - 1;
        final AdSlotModel adSlotModel = getAdSlotModelSync(adScene,adType);
        if(adSlotModel != null){
            try{
                String platform = "";
                if (adSlotModel.getPlatform().equals(AdConst.TTAD)){
                    platform = AdConst.TTAD_PACKAGE;
                }
                final AdSplashCall call = mAdPlays.get(platform).loadSplashAd(activity,adSlotModel);
                call.onAdLoad(new Function1<AdSplashSource>(){
                    @Override
                    public void invoke(AdSplashSource adSplashSource) {
                        callAdapter.didAdLoad(adSplashSource);
                    }
                }).onAdError(new Function1<Error>(){
                    @Override
                    public void invoke(Error error) {
                        if(tempCount>0){
                            innerLoadSplash(activity,adScene,adType,callAdapter,tempCount);
                        }else{
                            callAdapter.didAdError(error);
                        }
                    }
                }).onTimeout(new Function1<Integer>(){
                    @Override
                    public void invoke(Integer time) {
                        // A timeout is passed straight to the adapter with its time value and does
                        // not start a retry.
                        callAdapter.didAdTimeout(time);
                    }
                });
                callAdapter.setCall(call);
                // A retry loads at once; the first attempt (count 5) waits for the caller's load().
                if(count<5){
                    call.load();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                callAdapter.didAdError(new Error("广告加载过程错误"));
            }
        }else{
            callAdapter.didAdError(new Error("没找到指定id的广告数据"));
        }
    }

    /**
     * Linear scan that returns the first entry whose scene and type both equal the arguments. Null
     * entries are skipped, and a null or empty list or no match gives null. A null scene, or a
     * matching scene with a null type, throws NullPointerException; the loaders call this outside
     * their try block, so that exception is not turned into an error callback.
     */
    private AdSlotModel getAdSlotModelSync(String adScene,String adType) {
        if(adSlotModels != null && adSlotModels.size() > 0) {
            for (int i = 0; i < adSlotModels.size(); i++) {
                AdSlotModel adSlotModel = adSlotModels.get(i);
                if (adSlotModel != null && adSlotModel.getAdScene().equals(adScene) && adSlotModel.getAdType().equals(adType)) {
                    return adSlotModel;
                }
            }
        }
        return null;
    }


}
