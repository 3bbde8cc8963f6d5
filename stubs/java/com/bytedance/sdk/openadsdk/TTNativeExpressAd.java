// Stand-in for the Pangle ad SDK's express ad (com.bytedance.sdk.openadsdk, not served by the registry): a
// placeholder view of the slot's express size (dp). render() reports onRenderSuccess later on the main looper;
// onAdShow fires the first time the view is attached to a window. An interstitial shows in a dialog over the
// activity with a "关闭" control; dismissing it reports onAdDismiss.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Every callback goes to the one listener from setExpressInteractionListener, and destroy stops
 * them all. Rendering always succeeds here, so onRenderFail is never called, while the SDK can
 * report a failed render.
 */
public class TTNativeExpressAd {
    private final FrameLayout mView;
    private final float mWidth;
    private final float mHeight;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener mListener;
    private Dialog mDialog;
    private boolean mShown;
    private boolean mDestroyed;
    private int mSlideIntervalTime;
    private boolean mCanInterruptVideoPlay;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial) {
        mWidth = slot.getExpressViewAcceptedWidth();
        mHeight = slot.getExpressViewAcceptedHeight();
        TextView close = null;
        if (interstitial) {
            close = TTAdNative.cornerText(context, "关闭");
            close.setOnClickListener(v -> {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            });
        }
        mView = TTAdNative.placeholderView(context, interstitial ? 0xFFFF7043 : 0xFF009688, close);
        float density = context.getResources().getDisplayMetrics().density;
        mView.setLayoutParams(new ViewGroup.LayoutParams((int) (mWidth * density), (int) (mHeight * density)));
        mView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClicked(v, TTAdNative.INTERACTION_TYPE);
            }
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // onAdShow is sent only if a listener was set before the first attach; a listener
                // set later never hears it.
                if (!mShown && mListener != null) {
                    mShown = true;
                    mListener.onAdShow(v, TTAdNative.INTERACTION_TYPE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void render() {
        if (mDestroyed) {
            return;
        }
        mHandler.post(() -> {
            if (!mDestroyed && mListener != null) {
                mListener.onRenderSuccess(mView, mWidth, mHeight);
            }
        });
    }

    public View getExpressAdView() {
        return mView;
    }

    public void showInteractionExpressAd(Activity activity) {
        if (mDestroyed || mDialog != null) {
            return;
        }
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView, mView.getLayoutParams());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(d -> {
            mDialog = null;
            if (mListener instanceof AdInteractionListener) {
                ((AdInteractionListener) mListener).onAdDismiss();
            }
        });
        mDialog.show();
    }

    /**
     * The interval is only stored: this stub never rotates a banner, while the SDK slides between
     * banner ads at this interval.
     */
    public void setSlideIntervalTime(int intervalTime) {
        mSlideIntervalTime = intervalTime;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        mCanInterruptVideoPlay = canInterrupt;
    }

    /**
     * An interstitial's listener is an AdInteractionListener, which also hears onAdDismiss.
     */
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Drops the listener, so nothing is reported afterwards, and closes the ad if it is showing.
     */
    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
