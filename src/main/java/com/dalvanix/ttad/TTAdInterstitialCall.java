/*
 * Wraps the SDK's interaction express loader for the core interstitial API. After config and load,
 * each returned ad becomes a TTAdInterstitialSource. The caller renders it, the listener's
 * onRenderSuccess hands back the source, and show(activity) then displays it. The call holds the
 * latest batch and destroys it on a newer result or on destroy(). Each source stops render, show
 * and all listener events once it is destroyed.
 */
package com.dalvanix.ttad;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dalvanix.ad_core.interstitial.AdInterstitialInteractionListener;
import com.dalvanix.ad_core.interstitial.AdInterstitialRender;
import com.dalvanix.ad_core.interstitial.AdInterstitialSource;
import com.dalvanix.ad_core.interstitial.BaseAdInterstitialCall;

import java.util.ArrayList;
import java.util.List;

public class TTAdInterstitialCall extends BaseAdInterstitialCall {
    private TTAdNative mNative;
    private AdSlot adSlot;
    private List<AdInterstitialSource> mSources;
    /**
     * Set by destroy(); a load result that arrives afterwards is destroyed rather than delivered.
     */
    private boolean mIsCallDestroyed;

    @Override
    public void destroy() {
        // The flag is set before cleanup so a pending SDK result is disposed in didAdLoad.
        mIsCallDestroyed = true;
        destroyAllAdSources();
    }

    public void config(TTAdNative mNative, AdSlot adSlot) {
        this.mNative = mNative;
        this.adSlot = adSlot;
    }

    @Override
    public void load() {
        mNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                didAdError(new Error(message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Unlike the banner and express calls, an empty or null result is an error with a
                // fixed message, so the load callback always receives at least one source.
                if (ads == null || ads.size() == 0){
                    didAdError(new Error("需要重试"));
                }else {
                    List<AdInterstitialSource> sources = new ArrayList<>();
                    for (TTNativeExpressAd mAd : ads){
                        sources.add(new TTAdInterstitialSource(mAd));
                    }
                    didAdLoad(sources);
                }
            }
        });
    }

    /**
     * Old sources are destroyed before the new list is stored. If the call was destroyed
     * meanwhile, the new list is released too and no callback fires.
     */
    public void didAdLoad(List<AdInterstitialSource> source) {
        destroyAllAdSources();
        mSources = source;
        if (mIsCallDestroyed) {
            destroyAllAdSources();
            return;
        }
        if (loadCallback != null) {
            loadCallback.invoke(source);
        }
    }

    public void didAdError(Error e) {
        if (errorCallback != null) {
            errorCallback.invoke(e);
        }
    }

    private void destroyAllAdSources() {
        if (mSources == null) {
            return;
        }
        for (AdInterstitialSource mSource : mSources) {
            mSource.destroy();
        }
        // A null list makes repeated cleanup a no-op.
        mSources = null;
    }

    public static class TTAdInterstitialSource implements AdInterstitialSource, AdInterstitialRender {
        private TTNativeExpressAd mAd;
        /**
         * Once true, render, show and every listener event become no-ops; nothing in this class
         * clears it.
         */
        private boolean mIsDestroy;

        public TTAdInterstitialSource(TTNativeExpressAd ad) {
            mAd = ad;
        }

        @Override
        public void render() {
            if (mIsDestroy){
                return;
            }
            mAd.render();
        }

        @Override
        public void destroy() {
            mIsDestroy = true;
            mAd.destroy();
        }

        @Override
        public void show(Activity activity) {
            if (mIsDestroy){
                return;
            }
            // Display needs an activity, so it is passed here rather than at load time.
            mAd.showInteractionExpressAd(activity);
        }

        @Override
        public AdInterstitialSource setAdInterstitialInteractionListener(AdInterstitialInteractionListener listener) {
            // Each SDK event is dropped once the source is destroyed, and the core listener
            // receives no view, size or code arguments.
            mAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdDismiss() {
                    // Dismissal is reported to the core listener as onAdClose.
                    if (mIsDestroy){
                        return;
                    }
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override
                public void onAdClicked(View view, int i) {
                    if (mIsDestroy){
                        return;
                    }
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    if (mIsDestroy){
                        return;
                    }
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    if (mIsDestroy){
                        return;
                    }
                    if (listener != null) {
                        listener.onRenderFail();
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if (mIsDestroy){
                        return;
                    }
                    if (listener != null) {
                        // Passes this source so the listener can call show(activity) once
                        // rendering succeeds.
                        listener.onRenderSuccess(TTAdInterstitialSource.this);
                    }
                }
            });
            return this;
        }
    }

    /**
     * Returned by the service when a real call cannot be built. load() and destroy() do nothing,
     * and the error reaches the error callback only when run() executes.
     */
    public static class ErrorCall extends BaseAdInterstitialCall implements Runnable {
        private Error mError;

        public ErrorCall(Error e) {
            mError = e;
        }

        @Override
        public void run() {
            if (errorCallback != null) {
                errorCallback.invoke(mError);
            }
        }

        @Override
        public void load() {
        }

        @Override
        public void destroy() {
        }
    }
}
