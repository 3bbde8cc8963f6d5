/*
 * Passes incoming-call ringing on to a CallListener: the telephony framework calls
 * onCallStateChanged, and only CALL_STATE_RINGING reaches onCallRinging. Other states are ignored,
 * and ringing is dropped while no listener is set.
 */
package com.dalvanix.screen.uitl;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 来电监听
 */
public class IulePhoneCallListener extends PhoneStateListener {

    private CallListener mCallListener;

    public void setCallListener(CallListener callListener) {
        this.mCallListener = callListener;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING && mCallListener != null) {
            mCallListener.onCallRinging();
        }
    }

    public interface CallListener {
        /**
         * 来电响铃
         */
        void onCallRinging();
    }
}
