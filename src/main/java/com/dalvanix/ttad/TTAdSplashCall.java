/*
 * Adapts the SDK's splash-ad loading to the callback fields inherited from BaseAdSplashCall.
 * config supplies the loader and slot. load then requests a splash and forwards error, timeout and
 * load events through didAdError, didAdTimeout and didAdLoad, and each of these invokes its
 * callback only if one is set. A loaded ad becomes a TTAdSplashSource, which adds the SDK's splash
 * view to a container, can turn off the SDK countdown, and relays interaction events. ErrorCall
 * carries a stored error to its error callback when run.
 */
package com.dalvanix.ttad;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dalvanix.ad_core.splash.AdSplashInteractionListener;
import com.dalvanix.ad_core.splash.AdSplashSource;
import com.dalvanix.ad_core.splash.BaseAdSplashCall;

public class TTAdSplashCall extends BaseAdSplashCall {

    private TTAdNative mNative;
    private AdSlot adSlot;

    public void config(TTAdNative mNative, AdSlot adSlot) {
        this.mNative = mNative;
        this.adSlot = adSlot;
    }

    @Override
    public void load() {
        // Requires config to have run first. The final argument 5000 is the timeout passed to the
        // SDK for this request, and expiry is reported through onTimeout, not onError.
        this.mNative.loadSplashAd(this.adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // Only the message survives; the SDK's numeric code i is discarded.
                didAdError(new Error(s));
            }

            @Override
            public void onTimeout() {
                didAdTimeout();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                didAdLoad(ttSplashAd);
            }
        }, 5000);
    }

    public void didAdError(Error error) {
        if (onErrorCallback != null) {
            onErrorCallback.invoke(error);
        }
    }

    public void didAdLoad(TTSplashAd ad) {
        if (onLoadCallback != null) {
            onLoadCallback.invoke(new TTAdSplashSource(ad));
        }
    }

    public void didAdTimeout(){
        if (onTimeoutCallback != null) {
            // The timeout callback always receives the constant 1.
            onTimeoutCallback.invoke(1);
        }
    }

    public static class ErrorCall extends BaseAdSplashCall implements Runnable{

        private Error mError;

        /**
         * Only stores the error, and nothing is delivered until run() is called, so the error
         * callback must be set before that.
         */
        public ErrorCall(Error error) {
            mError = error;
        }

        @Override
        public void load() {

        }

        @Override
        public void run() {
            if (onErrorCallback != null) {
                onErrorCallback.invoke(mError);
            }
        }
    }

    public static class TTAdSplashSource implements AdSplashSource{

        private TTSplashAd ad;

        /**
         * Package-private, so in this code sources are created only by didAdLoad.
         */
        TTAdSplashSource(TTSplashAd ad) {
            this.ad = ad;
        }

        @Override
        public void render(ViewGroup container) {
            if (ad != null) {
                // The container must be non-null; the splash view is appended after any children
                // it already holds.
                container.addView(ad.getSplashView());
            }
        }

        @Override
        public int getInteractionType() {
            // Unlike the other methods, this calls ad directly, so it needs a source built with a
            // non-null ad.
            return ad.getInteractionType();
        }

        @Override
        public AdSplashSource setNotAllowCountdown() {
            if (ad != null) {
                ad.setNotAllowSdkCountdown();
            }
            return this;
        }

        @Override
        public AdSplashSource setAdInteractionListener(AdSplashInteractionListener listener) {
            if (ad != null) {
                // View and int arguments from the SDK are relayed unchanged, and a null core
                // listener simply drops the events.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        if (listener != null) {
                            listener.onAdClicked(view,i);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        if (listener != null) {
                            listener.onAdShow(view,i);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (listener != null) {
                            listener.onAdSkip();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (listener != null) {
                            listener.onAdTimeOver();
                        }
                    }
                });
            }
            return this;
        }
    }
}
