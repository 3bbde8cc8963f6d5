/*
 * Interstitial ad request: chainable error and load listeners, then load to start it and destroy
 * to end it.
 */
package com.dalvanix.ad_core.interstitial;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public interface AdInterstitialCall {
    void load();

    AdInterstitialCall onAdError(Function1<Error> errorListener);

    AdInterstitialCall onAdLoad(Function1<List<AdInterstitialSource>> loadListener);

    void destroy();
}
