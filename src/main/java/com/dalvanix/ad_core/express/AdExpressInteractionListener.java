/*
 * Express ad event callbacks with empty defaults, so a subclass overrides only the close, click,
 * show or render events it cares about.
 */
package com.dalvanix.ad_core.express;

import android.view.View;

public class AdExpressInteractionListener {
    public void onAdClose(View view) {}
    ;

    public void onAdClicked(View view, int adType) {
    }

    public void onAdShow(View view, int adType) {
    }

    public void onRenderSuccess(View view, float width, float height) {
    }

    public void onRenderFail(View view, String msg, int code) {
    }
}
