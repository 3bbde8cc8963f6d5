/*
 * Banner ad request: chainable setters register error and load listeners, load starts it, and
 * destroy ends it.
 */
package com.dalvanix.ad_core.banner;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public interface AdBannerCall {
    void load();

    AdBannerCall onError(Function1<Error> errorListener);

    AdBannerCall onLoad(Function1<List<AdBannerSource>> loadListener);

    void destroy();
}
