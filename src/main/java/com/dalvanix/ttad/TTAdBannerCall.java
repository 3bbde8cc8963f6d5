/*
 * Wraps the SDK's banner express loader for the core banner API. The service calls config with the
 * loader and slot, the caller then runs load(), and the SDK listener turns each returned ad into a
 * TTAdBannerSource delivered to the load callback. The call owns the sources of its latest result:
 * a newer result destroys the older ones, and destroying the call destroys the current ones,
 * including any that arrive after destroy. Each source forwards render and interaction events, but
 * once destroyed it routes show and render events to its destroy callback instead.
 */
package com.dalvanix.ttad;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dalvanix.ad_core.banner.AdBannerInteractionListener;
import com.dalvanix.ad_core.banner.AdBannerRender;
import com.dalvanix.ad_core.banner.AdBannerSource;
import com.dalvanix.ad_core.banner.BaseAdBannerCall;
import com.dalvanix.ad_core.base.Function1;

import java.util.ArrayList;
import java.util.List;

public class TTAdBannerCall extends BaseAdBannerCall {
    private TTAdNative mNative;
    private AdSlot adSlot;
    private List<AdBannerSource> mSources;
    /**
     * Set by destroy(); checked when a load result arrives late so those ads are released rather
     * than delivered.
     */
    private boolean mIsCallDestroyed;

    @Override
    public void destroy() {
        super.destroy();
        // Setting the flag before cleanup means a result still in flight from the SDK is destroyed
        // by didAdLoad on arrival.
        mIsCallDestroyed = true;
        destroyAllAdSources();
    }

    private void destroyAllAdSources() {
        if (mSources == null) {
            return;
        }
        for (AdBannerSource mSource : mSources) {
            mSource.destroy();
        }
        // Nulling the list makes repeated cleanup a no-op, so destroy() followed by a late
        // didAdLoad never destroys the same sources twice.
        mSources = null;
    }

    public void config(TTAdNative mNative, AdSlot adSlot) {
        this.mNative = mNative;
        this.adSlot = adSlot;
    }

    @Override
    public void load() {
        // config() must have been called first; the loader and slot stored there are used
        // directly.
        mNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's numeric code is dropped; only the message reaches the error callback.
                didAdError(new Error(message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result is still reported as a successful load with an empty
                // list, not as an error.
                if (ads == null || ads.size() == 0) {
                    didAdLoad(new ArrayList<>());
                } else {
                    List<AdBannerSource> sources = new ArrayList<>();
                    for (TTNativeExpressAd mAd : ads) {
                        sources.add(new TTAdBannerSource(mAd));
                    }
                    didAdLoad(sources);
                }
            }
        });
    }

    /**
     * Previous sources are destroyed before the new list is stored, so only the latest batch is
     * held. Example: two loads return [A] then [B]; A is destroyed when B arrives and the callback
     * receives only [B].
     */
    public void didAdLoad(List<AdBannerSource> source) {
        destroyAllAdSources();
        mSources = source;
        // A result that lands after destroy() is released at once and no callback fires.
        if (mIsCallDestroyed) {
            destroyAllAdSources();
            return;
        }
        if (onLoadCallback != null) {
            onLoadCallback.invoke(source);
        }
    }

    public void didAdError(Error e) {
        if (onErrorCallback != null) {
            onErrorCallback.invoke(e);
        }
    }

    public static class TTAdBannerSource implements AdBannerSource, AdBannerRender {
        private TTNativeExpressAd ad;
        /**
         * Receives the ad view when a show or render event arrives after destroy(), letting the
         * owner remove that view.
         */
        private Function1<View> mOnDestroyCallback;
        private boolean mIsDestroy;

        public TTAdBannerSource(TTNativeExpressAd mAd) {
            ad = mAd;
        }

        @Override
        public void render() {
            // Rendering clears the destroyed flag, so events from this render go to the
            // interaction listener again.
            mIsDestroy = false;
            if (ad != null) {
                ad.render();
            }
        }

        @Override
        public AdBannerSource setSliderIntervalTime(int intervalTime) {
            if (ad != null) {
                ad.setSlideIntervalTime(intervalTime);
            }
            return this;
        }

        @Override
        public AdBannerSource setInteractionListener(AdBannerInteractionListener listener) {
            if (ad != null) {
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (listener != null) {
                            listener.onAdClicked(view, type);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // After destroy, the view goes to the destroy callback and the listener is
                        // skipped; render fail and success below follow the same rule.
                        if (mIsDestroy) {
                            if (mOnDestroyCallback != null) {
                                mOnDestroyCallback.invoke(view);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onAdShow(view, type);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        if (mIsDestroy) {
                            if (mOnDestroyCallback != null) {
                                mOnDestroyCallback.invoke(view);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onRenderFail(view, msg, code);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (mIsDestroy) {
                            if (mOnDestroyCallback != null) {
                                mOnDestroyCallback.invoke(view);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onRenderSuccess(view, width, height);
                        }
                    }
                });
            }
            return this;
        }

        @Override
        public AdBannerRender onDestroy(Function1<View> callback) {
            mOnDestroyCallback = callback;
            return this;
        }

        /**
         * The flag is set before the ad is released, and the reference is then dropped so later
         * setters and render() skip the SDK calls.
         */
        @Override
        public void destroy() {
            mIsDestroy = true;
            if (ad != null) {
                ad.destroy();
            }
            ad = null;
        }
    }

    /**
     * Returned by the service when no real call could be built. load() does nothing, and the
     * stored error reaches the error callback only when run() executes.
     */
    public static class ErrorCall extends BaseAdBannerCall implements Runnable {
        private Error mError;

        public ErrorCall(Error e) {
            mError = e;
        }

        @Override
        public void run() {
            if (onErrorCallback != null) {
                onErrorCallback.invoke(mError);
            }
        }

        @Override
        public void load() {
        }
    }
}
