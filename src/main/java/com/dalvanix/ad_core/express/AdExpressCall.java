/*
 * Express ad request: chainable error and load listeners, load to start it, destroy to end it.
 */
package com.dalvanix.ad_core.express;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public interface AdExpressCall {
    void load();

    AdExpressCall onAdError(Function1<Error> errorListener);

    AdExpressCall onAdLoad(Function1<List<AdExpressSource>> loadListener);

    void destroy();
}
