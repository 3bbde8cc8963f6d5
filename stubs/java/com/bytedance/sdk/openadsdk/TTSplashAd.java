// Stand-in for the Pangle ad SDK's splash ad (com.bytedance.sdk.openadsdk, not served by the registry): a
// placeholder view with a skip control. Once the view is attached to a window it reports onAdShow and counts
// down three seconds ("跳过 3", "跳过 2", "跳过 1") before onAdTimeOver; tapping the skip control reports
// onAdSkip instead. After setNotAllowSdkCountdown there is neither countdown nor skip control.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Each attach restarts the countdown from the seconds left while it is allowed and not finished,
 * and a detach pauses it. finish acts only once, so skip and time-over exclude each other.
 */
public class TTSplashAd {
    private static final int COUNTDOWN_SECONDS = 3;

    private final FrameLayout mView;
    private final TextView mSkip;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdInteractionListener mListener;
    private boolean mCountdownAllowed = true;
    private boolean mShown;
    private boolean mFinished;
    private int mSecondsLeft = COUNTDOWN_SECONDS;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft == 0) {
                finish(true);
                return;
            }
            mSkip.setText("跳过 " + mSecondsLeft);
            mSecondsLeft--;
            mHandler.postDelayed(this, 1000);
        }
    };

    TTSplashAd(Context context) {
        mSkip = TTAdNative.cornerText(context, "跳过 " + COUNTDOWN_SECONDS);
        mSkip.setOnClickListener(v -> finish(false));
        mView = TTAdNative.placeholderView(context, 0xFF3F51B5, mSkip);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClicked(v, TTAdNative.INTERACTION_TYPE);
            }
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!mShown) {
                    mShown = true;
                    if (mListener != null) {
                        mListener.onAdShow(v, TTAdNative.INTERACTION_TYPE);
                    }
                }
                if (mCountdownAllowed && !mFinished) {
                    mTick.run();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHandler.removeCallbacks(mTick);
            }
        });
    }

    public View getSplashView() {
        return mView;
    }

    /**
     * This stub always gives -1, whatever the ad; in the SDK the value depends on the loaded ad.
     */
    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    public void setNotAllowSdkCountdown() {
        mCountdownAllowed = false;
        mHandler.removeCallbacks(mTick);
        mSkip.setVisibility(View.GONE);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    private void finish(boolean timeOver) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mHandler.removeCallbacks(mTick);
        if (mListener == null) {
            return;
        }
        if (timeOver) {
            mListener.onAdTimeOver();
        } else {
            mListener.onAdSkip();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
