/*
 * Shows a rendered interstitial inside the given Activity.
 */
package com.dalvanix.ad_core.interstitial;

import android.app.Activity;

public interface AdInterstitialRender {
    void show(Activity activity);
}
