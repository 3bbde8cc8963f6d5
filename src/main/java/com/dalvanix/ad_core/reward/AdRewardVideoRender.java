/*
 * Renders a reward video into the given Activity.
 */
package com.dalvanix.ad_core.reward;

import android.app.Activity;

public interface AdRewardVideoRender {
    void render(Activity activity);
}
