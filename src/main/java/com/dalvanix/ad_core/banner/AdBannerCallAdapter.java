/*
 * Stands in for a banner call until the real one arrives through setCall. Load and destroy are
 * forwarded to that call, and didAdLoad and didAdError hand results to the listeners registered
 * through the chained setters.
 */
package com.dalvanix.ad_core.banner;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public class AdBannerCallAdapter implements AdBannerCall {
    private AdBannerCall mCall;
    private Function1<Error> mErrorListener;
    private Function1<List<AdBannerSource>> mLoadListener;
    private Error mError;

    public void setCall(AdBannerCall value) {
        mCall = value;
    }

    /**
     * Until setCall has run, destroy does nothing, and load only delivers an error found before
     * the listeners were set.
     */
    @Override
    public void load() {
        if (mCall != null)
            mCall.load();
        else if (mError != null)
            didAdError(mError);
    }

    @Override
    public AdBannerCall onError(Function1<Error> errorListener) {
        mErrorListener = errorListener;
        return this;
    }

    @Override
    public AdBannerCall onLoad(Function1<List<AdBannerSource>> loadListener) {
        mLoadListener = loadListener;
        return this;
    }

    @Override
    public void destroy() {
        if (mCall != null)
            mCall.destroy();
    }

    public void didAdLoad(List<AdBannerSource> list) {
        if (mLoadListener != null)
            mLoadListener.invoke(list);
    }

    public void didAdError(Error error) {
        // Stored before the null check, so an error reported while no listener is set is not lost;
        // the newest error replaces any older one and nothing clears it.
        mError = error;
        if (mErrorListener != null)
            mErrorListener.invoke(error);
    }
}
