/*
 * Shared base for interstitial calls: onAdError and onAdLoad store their listeners in protected
 * fields, replacing any earlier one. Both return this, so registrations can be chained before
 * load.
 */
package com.dalvanix.ad_core.interstitial;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public abstract class BaseAdInterstitialCall implements AdInterstitialCall {
    protected Function1<List<AdInterstitialSource>> loadCallback;
    protected Function1<Error> errorCallback;

    @Override
    public AdInterstitialCall onAdError(Function1<Error> errorListener) {
        errorCallback = errorListener;
        return this;
    }

    @Override
    public AdInterstitialCall onAdLoad(Function1<List<AdInterstitialSource>> loadListener) {
        loadCallback = loadListener;
        return this;
    }
}
