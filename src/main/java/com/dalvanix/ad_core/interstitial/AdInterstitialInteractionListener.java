/*
 * Interstitial event callbacks with empty defaults; onRenderSuccess hands over the render handle
 * that shows the ad.
 */
package com.dalvanix.ad_core.interstitial;

public class AdInterstitialInteractionListener {
    public void onRenderSuccess(AdInterstitialRender render) {}
    public void onRenderFail() {}
    public void onAdClose() {}
    public void onAdShow(){}
    public void onAdClicked(){}
    public void onAdCreativeClick(){}
}
