/*
 * One loaded interstitial with a settable listener, a render step and teardown.
 */
package com.dalvanix.ad_core.interstitial;

public interface AdInterstitialSource {
    AdInterstitialSource setAdInterstitialInteractionListener(AdInterstitialInteractionListener listener);

    void render();

    void destroy();
}
