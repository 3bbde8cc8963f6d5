package com.dalvanix.ad_core.reward;

/**
 * Forwards load to the call given by setCall. A load before that does nothing and is not repeated.
 */
public class AdRewardVideoCallAdapter extends BaseAdRewardVideoCall {
    private boolean mIsLoad;
    private AdRewardVideoCall mCall;

    @Override
    public void load() {
        mIsLoad = true;
        if (mCall != null)
            mCall.load();
    }

    public void setCall(AdRewardVideoCall value) {
        mCall = value;
    }

    public void didLoad(AdRewardVideoSource source) {
        if (onAdLoadCallback != null)
            onAdLoadCallback.invoke(source);
    }

    public void didError(Error error) {
        if (onAdErrorCallback != null)
            onAdErrorCallback.invoke(error);
    }

}
