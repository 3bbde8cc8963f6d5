package com.dalvanix.ad_core.reward;

/**
 * Forwards load to the call given by setCall. A load before that only delivers an error found
 * before the listeners were set.
 */
public class AdRewardVideoCallAdapter extends BaseAdRewardVideoCall {
    private boolean mIsLoad;
    private AdRewardVideoCall mCall;
    private Error mError;

    @Override
    public void load() {
        mIsLoad = true;
        if (mCall != null)
            mCall.load();
        else if (mError != null)
            didError(mError);
    }

    public void setCall(AdRewardVideoCall value) {
        mCall = value;
    }

    public void didLoad(AdRewardVideoSource source) {
        if (onAdLoadCallback != null)
            onAdLoadCallback.invoke(source);
    }

    public void didError(Error error) {
        mError = error;
        if (onAdErrorCallback != null)
            onAdErrorCallback.invoke(error);
    }

}
