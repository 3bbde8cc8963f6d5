/*
 * A single render action for a banner, run with no arguments.
 */
package com.dalvanix.ad_core.banner;

public interface AdBannerRender {
    void render();
}
