/*
 * Banner ad event callbacks with empty defaults, so a subclass overrides only the click, show,
 * render or close events it needs.
 */
package com.dalvanix.ad_core.banner;

import android.view.View;

public class AdBannerInteractionListener {
    public void onAdClicked(View view, int type) {}
    public void onAdShow(View view, int type) {}
    public void onRenderSuccess(View view, float width, float height) {}
    public void onRenderFail(View view, String msg, int code) {}
    public void onAdClose(View view, int type) {}
}
