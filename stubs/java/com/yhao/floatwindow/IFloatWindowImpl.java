// Stand-in for the FloatWindow library (not served by the registry): one overlay window. The builder's view
// sits in a FrameLayout added to the WindowManager; that layout passes touches to the app's touch listener
// first, then to the view (clicks), and drags the window once a touch moves beyond the touch slop.
package com.yhao.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Arrays;

public class IFloatWindowImpl extends IFloatWindow {

    private final FloatWindow.B mB;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final FloatLayout mLayout;
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    private boolean mShowing;
    private boolean mFilterHidden;
    private float mClickX;
    private float mClickY;
    private ValueAnimator mAnimator;

    IFloatWindowImpl(FloatWindow.B b) {
        mB = b;
        Context context = b.mContext.getApplicationContext();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.flags = b.mFlags;
        mParams.width = b.mWidth;
        mParams.height = b.mHeight;
        mParams.x = b.mX;
        mParams.y = b.mY;
        mLayout = new FloatLayout(context);
        mLayout.addView(b.mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.mActivities != null) {
            registerFilter((Application) context);
        }
    }

    @Override
    public void show() {
        if (mShowing) {
            return;
        }
        mWindowManager.addView(mLayout, mParams);
        mShowing = true;
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onShow();
        }
    }

    @Override
    public void hide() {
        if (!mShowing) {
            return;
        }
        // Hiding removes the window from the window manager in this stub, while
        // com.yhao.floatwindow's hide only makes the view invisible and keeps the window added.
        mWindowManager.removeViewImmediate(mLayout);
        mShowing = false;
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onHide();
        }
    }

    /** Called by FloatWindow.destroy. */
    void dismiss() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mShowing) {
            mWindowManager.removeViewImmediate(mLayout);
            mShowing = false;
        }
        if (mLifecycleCallbacks != null) {
            ((Application) mLayout.getContext()).unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onDismiss();
        }
    }

    @Override
    public int getX() {
        return mParams.x;
    }

    @Override
    public int getY() {
        return mParams.y;
    }

    @Override
    public View getView() {
        return mB.mView;
    }

    @Override
    public void updateX(int x) {
        mParams.x = x;
        updateLayout();
    }

    @Override
    public void updateSzie(int width, int height) {
        mParams.width = width;
        mParams.height = height;
        updateLayout();
    }

    @Override
    public void floatXy(int x, int y) {
        mParams.x = x;
        mParams.y = y;
        updateLayout();
    }

    @Override
    public FloatWindow.B getB() {
        return mB;
    }

    /** Where the last touch went down, relative to the window. */
    public float getClickX() {
        return mClickX;
    }

    public float getClickY() {
        return mClickY;
    }

    private void updateLayout() {
        if (mShowing) {
            mWindowManager.updateViewLayout(mLayout, mParams);
        }
    }

    private void moveTo(int x, int y) {
        mParams.x = x;
        mParams.y = y;
        updateLayout();
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onPositionUpdate(x, y);
        }
    }

    /** After a drag: slide to the nearer screen edge, the slide margins away from it. */
    private void slideToEdge() {
        int screenWidth = Util.getScreenWidth(mB.mContext);
        int endX = mParams.x + mParams.width / 2 < screenWidth / 2
                ? mB.mSlideLeftMargin : screenWidth - mParams.width - mB.mSlideRightMargin;
        mAnimator = ValueAnimator.ofInt(mParams.x, endX);
        mAnimator.setDuration(mB.mDuration);
        mAnimator.setStartDelay(mB.mStartDelay);
        if (mB.mInterpolator != null) {
            mAnimator.setInterpolator(mB.mInterpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue(), mParams.y);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mB.mViewStateListener != null) {
                    mB.mViewStateListener.onMoveAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mB.mViewStateListener != null) {
                    mB.mViewStateListener.onMoveAnimEnd();
                }
            }
        });
        mAnimator.start();
    }

    /** setFilter: hide while a filtered activity is resumed, show again when it pauses. */
    private void registerFilter(Application application) {
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                boolean listed = Arrays.asList(mB.mActivities).contains(activity.getClass());
                if (listed != mB.mShow && mShowing) {
                    hide();
                    mFilterHidden = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mFilterHidden) {
                    mFilterHidden = false;
                    show();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    private class FloatLayout extends FrameLayout {
        private final int mTouchSlop;
        private float mDownRawX;
        private float mDownRawY;
        private int mDownX;
        private int mDownY;
        private boolean mDragging;

        FloatLayout(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (mB.mOnTouchListener != null && mB.mOnTouchListener.onTouch(mB.mView, event)) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    mClickX = event.getX();
                    mClickY = event.getY();
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    mDownX = mParams.x;
                    mDownY = mParams.y;
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownRawX;
                    float dy = event.getRawY() - mDownRawY;
                    if (!mDragging && mB.mMoveType != MoveType.inactive
                            && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                        // the view gets a cancel, so a drag is no click
                        mDragging = true;
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mDragging) {
                        moveTo(mDownX + (int) dx, mDownY + (int) dy);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        // Every move type but inactive slides to the nearer edge in this stub,
                        // while in com.yhao.floatwindow only slide does so: back returns the
                        // window to its start and active leaves it where it was dropped.
                        slideToEdge();
                        return true;
                    }
                    break;
            }
            super.dispatchTouchEvent(event);
            return true;
        }
    }
}
