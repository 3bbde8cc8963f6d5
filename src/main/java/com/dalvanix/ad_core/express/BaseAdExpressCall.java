/*
 * Shared base for express calls: the chained onAdError and onAdLoad setters keep their listeners
 * in protected fields, which subclasses invoke when results arrive. A later setter replaces an
 * earlier listener.
 */
package com.dalvanix.ad_core.express;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public abstract class BaseAdExpressCall implements AdExpressCall {
    protected Function1<List<AdExpressSource>> loadCallback;
    protected Function1<Error> errorCallback;

    @Override
    public AdExpressCall onAdError(Function1<Error> errorListener) {
        errorCallback = errorListener;
        return this;
    }

    @Override
    public AdExpressCall onAdLoad(Function1<List<AdExpressSource>> loadListener) {
        loadCallback = loadListener;
        return this;
    }
}
