// Stand-in for the Pangle ad SDK's reward video ad (com.bytedance.sdk.openadsdk, not served by the registry):
// showRewardVideoAd opens a full-screen placeholder over the activity and reports onAdShow; after a
// three-second "video" (corner shows "3 秒", "2 秒", "1 秒") it reports onVideoComplete and
// onRewardVerify(true, the slot's reward amount, the slot's reward name), and the corner becomes "关闭";
// tapping it (or back) closes the ad with onAdClose. Tapping the ad reports onAdVideoBarClick.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTRewardVideoAd {
    private static final int VIDEO_SECONDS = 3;

    private final AdSlot mSlot;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener mListener;
    private Dialog mDialog;
    private TextView mCorner;
    private int mSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft == 0) {
                mCorner.setText("关闭");
                mDialog.setCancelable(true);
                if (mListener != null) {
                    mListener.onVideoComplete();
                    mListener.onRewardVerify(true, mSlot.getRewardAmount(), mSlot.getRewardName());
                }
                return;
            }
            mCorner.setText(mSecondsLeft + " 秒");
            mSecondsLeft--;
            mHandler.postDelayed(this, 1000);
        }
    };

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (mDialog != null) {
            return;
        }
        mSecondsLeft = VIDEO_SECONDS;
        mCorner = TTAdNative.cornerText(activity, mSecondsLeft + " 秒");
        mCorner.setOnClickListener(v -> {
            if (mSecondsLeft == 0) {
                mDialog.dismiss();
            }
        });
        FrameLayout view = TTAdNative.placeholderView(activity, 0xFF5E35B1, mCorner);
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdVideoBarClick();
            }
        });
        mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);
        mDialog.setOnShowListener(d -> {
            if (mListener != null) {
                mListener.onAdShow();
            }
            mTick.run();
        });
        mDialog.setOnDismissListener(d -> {
            mHandler.removeCallbacks(mTick);
            if (mListener != null) {
                mListener.onAdClose();
            }
        });
        mDialog.show();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
