/*
 * Stands in for an interstitial call until setCall supplies it. Load and destroy are forwarded to
 * that call, and didLoad and didError pass results to the base class listeners.
 */
package com.dalvanix.ad_core.interstitial;

import java.util.List;

public class AdInterstitialCallAdapter extends BaseAdInterstitialCall {
    private boolean mIsDestroy;
    private AdInterstitialCall mCall;
    private Error mError;

    public void setCall(AdInterstitialCall value) {
        mCall = value;
        // A destroy requested before the call arrived is applied now, so a call that arrives late
        // is torn down too.
        if (mIsDestroy)
            destroy();
    }

    public void didLoad(List<AdInterstitialSource> list) {
        if (loadCallback != null)
            loadCallback.invoke(list);
    }

    public void didError(Error error) {
        mError = error;
        if (errorCallback != null)
            errorCallback.invoke(error);
    }

    @Override
    public void load() {
        if (mCall != null)
            mCall.load();
        else if (mError != null)
            didError(mError);
    }

    @Override
    public void destroy() {
        mIsDestroy = true;
        if (mCall != null)
            mCall.destroy();
    }
}
