/*
 * Shared base for banner calls: it stores the error and load listeners from the chained setters in
 * protected fields for subclasses to invoke, and gives destroy an empty default body.
 */
package com.dalvanix.ad_core.banner;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public abstract class BaseAdBannerCall implements AdBannerCall {
    protected Function1<Error> onErrorCallback;

    protected Function1<List<AdBannerSource>> onLoadCallback;
    protected Function1<List<AdBannerSource>> onDestroyCallback;

    @Override
    public AdBannerCall onError(Function1<Error> errorListener) {
        onErrorCallback = errorListener;
        return this;
    }

    @Override
    public AdBannerCall onLoad(Function1<List<AdBannerSource>> loadListener) {
        onLoadCallback = loadListener;
        return this;
    }

    @Override
    public void destroy() {

    }
}
