/*
 * One loaded banner with chained setters for its listener and slider interval, an onDestroy view
 * listener that yields a render handle, and destroy.
 */
package com.dalvanix.ad_core.banner;

import android.view.View;

import com.dalvanix.ad_core.base.Function1;

public interface AdBannerSource {
    AdBannerSource setInteractionListener(AdBannerInteractionListener listener);

    /**
     * 用于轮播图的切换时间设置
     */
    AdBannerSource setSliderIntervalTime(int intervalTime);

    AdBannerRender onDestroy(Function1<View> listener);

    void destroy();
}
