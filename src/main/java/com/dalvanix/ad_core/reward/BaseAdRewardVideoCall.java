/*
 * Shared base for reward video calls: the three chained setters keep the load, error and cached
 * listeners in protected fields for subclasses to invoke. Each setter replaces any earlier
 * listener and returns this, so they can be chained before load.
 */
package com.dalvanix.ad_core.reward;

import com.dalvanix.ad_core.base.Function1;

public abstract class BaseAdRewardVideoCall implements AdRewardVideoCall {
    protected Function1<AdRewardVideoSource> onAdLoadCallback;
    protected Function1<Error> onAdErrorCallback;
    protected Function1<String> onAdCachedCallback;

    @Override
    public AdRewardVideoCall onAdLoad(Function1<AdRewardVideoSource> loadListener) {
        onAdLoadCallback = loadListener;
        return this;
    }

    @Override
    public AdRewardVideoCall onAdError(Function1<Error> errorListener) {
        onAdErrorCallback = errorListener;

        return this;
    }

    @Override
    public AdRewardVideoCall onAdCached(Function1<String> cachedListener) {
        onAdCachedCallback = cachedListener;
        return this;
    }
}
