/*
 * One loaded express ad with chainable setters for its listener, slide interval and video
 * interruption, plus its view, an onDestroy hook and teardown.
 */
package com.dalvanix.ad_core.express;

import android.view.View;

import com.dalvanix.ad_core.base.Function1;

public interface AdExpressSource {
    AdExpressSource setAdInteractionListener(AdExpressInteractionListener listener);

    AdExpressSource setSlideIntervalTime(int value);

    View getAdView();

    void destroy();

    AdExpressRender onDestroy(Function1<View> listener);

    AdExpressSource setCanInterruptVideoPlay(boolean value);
}
