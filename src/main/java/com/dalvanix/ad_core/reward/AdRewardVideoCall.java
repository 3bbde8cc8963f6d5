/*
 * Reward video request with chainable error, load and cached listeners; its load listener receives
 * a single source, not a list.
 */
package com.dalvanix.ad_core.reward;

import com.dalvanix.ad_core.base.Function1;

public interface AdRewardVideoCall {
    void load();

    AdRewardVideoCall onAdError(Function1<Error> listener);

    AdRewardVideoCall onAdLoad(Function1<AdRewardVideoSource> listener);

    AdRewardVideoCall onAdCached(Function1<String> listener);
}
