/*
 * Adapts the SDK's reward-video loading to the callback fields inherited from
 * BaseAdRewardVideoCall. After config supplies the native loader and slot, load asks the SDK for
 * an ad. Its three listener methods forward to didAdError, didAdLoad and didAdCached, and each of
 * these invokes its callback only when one is set. A loaded ad is wrapped in
 * TTAdRewardVideoSource, which relays the SDK's interaction events to a core listener and shows
 * the video on an Activity. ErrorCall never loads and, when run, hands a stored error to its error
 * callback.
 */
package com.dalvanix.ttad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.ad_core.reward.BaseAdRewardVideoCall;

public class TTAdRewardVideoCall extends BaseAdRewardVideoCall {

    private TTAdNative mNative;
    private AdSlot adSlot;

    /**
     * Must be called before load, which uses mNative without a null check, so calling load without
     * config throws NullPointerException.
     */
    public void config(TTAdNative mNative, AdSlot adSlot) {
        this.mNative = mNative;
        this.adSlot = adSlot;
    }

    @Override
    public void load() {
        mNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // The SDK's numeric code i is dropped, and only the message reaches the callback,
                // wrapped in a java.lang.Error.
                didAdError(new Error(s));
                Log.d("TTAd-rv-error", s);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                didAdLoad(rewardVideoAd);
                Log.d("TTAd-rv-load", "success");
            }

            @Override
            public void onRewardVideoCached() {
                didAdCached();
                Log.d("TTAd-rv-cached", "success");
            }
        });
    }

    /**
     * Each load result gets a fresh wrapper, and its code id is never set here, so codeId()
     * returns null until setCodeId is called.
     */
    public void didAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        if (onAdLoadCallback != null) {
            onAdLoadCallback.invoke(new TTAdRewardVideoSource(ttRewardVideoAd));
        }
    }

    public void didAdError(Error error) {
        if (onAdErrorCallback != null) {
            onAdErrorCallback.invoke(error);
        }
    }

    public void didAdCached() {
        if (onAdCachedCallback != null) {
            // The cached callback always receives the fixed string "success" as its payload.
            onAdCachedCallback.invoke("success");
        }
    }

    /**
     * Lets a caller return an object with the same callback fields when an error happened before
     * any load, since load does nothing. The error reaches the callback only when run() executes,
     * so the callback has to be set before then.
     */
    public static class ErrorCall extends BaseAdRewardVideoCall implements Runnable {

        private Error mError;

        public ErrorCall(Error error) {
            mError = error;
            load();
        }

        @Override
        public void load() {

        }

        @Override
        public void run() {
            if (onAdErrorCallback != null) {
                onAdErrorCallback.invoke(mError);
            }
        }
    }


    public static class TTAdRewardVideoSource implements AdRewardVideoSource{

        private TTRewardVideoAd rewardVideoAd;
        private String mOrderId;
        private String mCodeId;

        public TTAdRewardVideoSource(TTRewardVideoAd rewardVideoAd) {
            this.rewardVideoAd = rewardVideoAd;
        }

        @Override
        public String codeId() {
            return mCodeId;
        }

        @Override
        public void setCodeId(String id) {
            mCodeId = id;
        }

        @Override
        public AdRewardVideoSource setAdRewardVideoInteractionListener(AdRewardVideoInteractionListener listener) {
            // With no wrapped ad, no SDK listener is registered and the method just returns this
            // for chaining; a null core listener is tolerated because each relay checks it.
            if (rewardVideoAd != null) {
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // The SDK's video-bar click is reported to the core listener as a plain
                        // video click.
                        if (listener != null) {
                            listener.onAdVideoClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (listener != null) {
                            listener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (listener != null) {
                            listener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (listener != null) {
                            listener.onVideoError();
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {
                        // All three verification arguments are passed through unchanged.
                        if (listener != null) {
                            listener.onRewardVerify(b, i, s);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (listener != null) {
                            listener.onSkippedVideo();
                        }
                    }
                });
            }
            return this;
        }

        @Override
        public void render(Activity activity) {
            // Does nothing without an ad; the log records which thread is showing the video.
            if (rewardVideoAd != null) {
                Log.d("render",Thread.currentThread().toString());
                rewardVideoAd.showRewardVideoAd(activity);
            }
        }
    }
}
