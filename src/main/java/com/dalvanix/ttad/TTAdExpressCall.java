/*
 * Wraps the SDK's native express feed loader for the core express API, following the
 * config-then-load order the service sets up. Each loaded ad becomes an inner TTAdExpressSource
 * delivered through the load callback. The call keeps the latest batch so it can destroy it on the
 * next result or on destroy(). Because the source class is non-static, its render callbacks read
 * the call's destroyed flag as well as their own; once either is set, they hand the view to the
 * destroy callback rather than the listener.
 */
package com.dalvanix.ttad;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressInteractionListener;
import com.dalvanix.ad_core.express.AdExpressRender;
import com.dalvanix.ad_core.express.AdExpressSource;
import com.dalvanix.ad_core.express.BaseAdExpressCall;

import java.util.ArrayList;
import java.util.List;

public class TTAdExpressCall extends BaseAdExpressCall {
    private TTAdNative mAdNative;
    private AdSlot mSlot;
    /**
     * Starts as an empty list, so the first didAdLoad has nothing to release; after any cleanup,
     * null means no sources are held.
     */
    private List<AdExpressSource> mSources = new ArrayList<>();
    private boolean mIsCallDestroyed;

    @Override
    public void destroy() {
        // The flag is set first, so a result still pending from the SDK is released by didAdLoad
        // instead of delivered.
        mIsCallDestroyed = true;
        destroyAllAdSources();
    }

    @Override
    public void load() {
        mAdNative.loadNativeExpressAd(mSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                didAdError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result is reported as a load with an empty list rather than as
                // an error.
                if (list == null || list.size() == 0) {
                    didAdLoad(new ArrayList<>());
                }else {
                    List<AdExpressSource> sources = new ArrayList<>();
                    for (TTNativeExpressAd mAd : list) {
                        sources.add(new TTAdExpressSource(mAd));
                    }
                    didAdLoad(sources);
                }
            }
        });
    }

    public void config(TTAdNative adNative, AdSlot slot) {
        mAdNative = adNative;
        mSlot = slot;
    }

    /**
     * Inner rather than static so its callbacks can read mIsCallDestroyed of the owning call.
     */
    public class TTAdExpressSource implements AdExpressSource, AdExpressRender {
        private TTNativeExpressAd mAd;
        private boolean mIsDestroy;
        private Function1<View> mOnDestroyCallback;

        public TTAdExpressSource(TTNativeExpressAd mAd) {
            this.mAd = mAd;
        }

        @Override
        public AdExpressSource setAdInteractionListener(AdExpressInteractionListener listener) {
            mAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if (listener != null) {
                        listener.onAdClicked(view, i);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    // Show and click events are forwarded regardless of either destroyed flag.
                    if (listener != null) {
                        listener.onAdShow(view, i);
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    // If either this source or the whole call is destroyed, the event is diverted:
                    // the view goes to the destroy callback and the listener is skipped.
                    if (mIsDestroy || mIsCallDestroyed) {
                        if (mOnDestroyCallback != null) {
                            mOnDestroyCallback.invoke(view);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onRenderFail(view, s, i);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if (mIsDestroy || mIsCallDestroyed) {
                        if (mOnDestroyCallback != null) {
                            mOnDestroyCallback.invoke(view);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onRenderSuccess(view, v, v1);
                    }
                }
            });
            return this;
        }

        @Override
        public AdExpressSource setSlideIntervalTime(int intervalTime) {
            mAd.setSlideIntervalTime(intervalTime);
            return this;
        }

        @Override
        public AdExpressSource setCanInterruptVideoPlay(boolean isVideoPlay) {
            mAd.setCanInterruptVideoPlay(isVideoPlay);
            return this;
        }

        @Override
        public AdExpressRender onDestroy(Function1<View> callback) {
            mOnDestroyCallback = callback;
            return this;
        }

        @Override
        public void render() {
            // Clearing the flag lets a re-render report to the listener again, unless the owning
            // call has been destroyed.
            mIsDestroy = false;
            if (mAd != null) {
                mAd.render();
            }
        }

        @Override
        public void destroy() {
            // mAd is kept after destroy, so getAdView and the setters still reach the SDK object.
            mIsDestroy = true;
            if (mAd != null) {
                mAd.destroy();
            }
        }

        @Override
        public View getAdView() {
            return mAd.getExpressAdView();
        }
    }

    /**
     * The error callback receives only the message; the numeric code goes to the debug log
     * alongside it.
     */
    public void didAdError(int code, String message) {
        if (errorCallback != null) {
            errorCallback.invoke(new Error(message));
        }
        Log.d("Ad", String.format("error code: %s ; message: %s ", code, message));
    }

    public void didAdLoad(List<AdExpressSource> ads) {
        // Releases the previous batch before keeping the new one, so only the latest result is
        // held. A batch that arrives after destroy() is released right away.
        destroyAllAdSources();
        mSources = ads;
        // 可能在等待回调的过程中调用了destroy
        if (mIsCallDestroyed) {
            destroyAllAdSources();
            return;
        }
        if (loadCallback != null) {
            loadCallback.invoke(ads);
        }
    }

    private void destroyAllAdSources() {
        if (mSources == null) {
            return;
        }
        for (AdExpressSource mSource : mSources) {
            mSource.destroy();
        }
        mSources = null;
    }

    public static class ErrorCall extends BaseAdExpressCall implements Runnable {
        private Error mError;

        /**
         * load() here is empty, so nothing happens at construction; the error is delivered only
         * when run() executes.
         */
        public ErrorCall(Error e) {
            mError = e;
            load();
        }

        @Override
        public void run() {
            if (errorCallback != null) {
                errorCallback.invoke(mError);
            }
        }

        @Override
        public void destroy() {
        }

        @Override
        public void load() {

        }
    }
}
