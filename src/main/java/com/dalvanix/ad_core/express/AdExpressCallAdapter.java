/*
 * Holds the place of an express call until setCall supplies it. Load and destroy are forwarded to
 * that call, and didAdLoad and didAdError deliver results to the listeners kept by the base class.
 */
package com.dalvanix.ad_core.express;

import java.util.List;

public class AdExpressCallAdapter extends BaseAdExpressCall {
    private boolean mIsLoad;
    private AdExpressCall mCall;
    private Error mError;

    public void setCall(AdExpressCall value) {
        mCall = value;
    }

    @Override
    public void load() {
        mIsLoad = true;
        if (mCall != null)
            mCall.load();
        else if (mError != null)
            didAdError(mError);
    }

    @Override
    public void destroy() {
        if (mCall != null)
            mCall.destroy();
    }

    public void didAdLoad(List<AdExpressSource> list) {
        if (loadCallback != null)
            loadCallback.invoke(list);
    }

    public void didAdError(Error error) {
        // Saved so that a later load with no call set can replay it; the newest error overwrites
        // any older one.
        mError = error;
        if (errorCallback != null)
            errorCallback.invoke(error);
    }
}
