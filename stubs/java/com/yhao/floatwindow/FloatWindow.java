// Stand-in for the FloatWindow library (a modified com.yhao.floatwindow, not served by the registry):
// overlay windows built with FloatWindow.with(context)...build() and kept by tag.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {

    private static final Map<String, IFloatWindowImpl> sWindows = new HashMap<>();

    public static B with(Context context) {
        return new B(context);
    }

    public static IFloatWindow get(String tag) {
        return sWindows.get(tag);
    }

    public static void destroy(String tag) {
        IFloatWindowImpl window = sWindows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static class B {
        Context mContext;
        View mView;
        int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mX;
        int mY;
        int mMoveType = MoveType.slide;
        public int mSlideLeftMargin;
        int mSlideRightMargin;
        long mDuration = 300;
        TimeInterpolator mInterpolator;
        boolean mShow;
        Class<?>[] mActivities;
        ViewStateListener mViewStateListener;
        String mTag;
        boolean mAutoShow = true;
        int mFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        long mStartDelay;
        View.OnTouchListener mOnTouchListener;

        B(Context context) {
            mContext = context;
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        public B setWidth(int width) {
            mWidth = width;
            return this;
        }

        public B setHeight(int height) {
            mHeight = height;
            return this;
        }

        public B setX(int x) {
            mX = x;
            return this;
        }

        /** x as a ratio of the screen width (Screen.width) or height (Screen.height). */
        public B setX(int screenType, float ratio) {
            mX = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setY(int y) {
            mY = y;
            return this;
        }

        public B setY(int screenType, float ratio) {
            mY = (int) (screenSize(screenType) * ratio);
            return this;
        }

        private int screenSize(int screenType) {
            return screenType == Screen.width ? Util.getScreenWidth(mContext) : Util.getScreenHeight(mContext);
        }

        public B setMoveType(int moveType) {
            mMoveType = moveType;
            return this;
        }

        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            mMoveType = moveType;
            mSlideLeftMargin = slideLeftMargin;
            mSlideRightMargin = slideRightMargin;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            mDuration = duration;
            mInterpolator = interpolator;
            return this;
        }

        /** show == false: the window is hidden while an activity of one of these classes is resumed. */
        public B setFilter(boolean show, Class<?>... activities) {
            mShow = show;
            mActivities = activities;
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            mViewStateListener = listener;
            return this;
        }

        /** The app only passes true: windows stay on the desktop when the app goes to the background. */
        public B setDesktopShow(boolean show) {
            return this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return this;
        }

        public B setIsAutoShow(boolean autoShow) {
            mAutoShow = autoShow;
            return this;
        }

        /** Replaces the WindowManager.LayoutParams flags. */
        public B setLayoutParamsFlags(int flags) {
            mFlags = flags;
            return this;
        }

        /** Delay before the window slides to the screen edge after a drag. */
        public B setStartDelay(long startDelay) {
            mStartDelay = startDelay;
            return this;
        }

        /** Sees every touch first; returning true consumes it (no drag, no click). */
        public B setOnTouchListener(View.OnTouchListener listener) {
            mOnTouchListener = listener;
            return this;
        }

        /** Registers the window under its tag (replacing one with the same tag) and shows it unless auto show is off. */
        public IFloatWindowImpl build() {
            destroy(mTag);
            IFloatWindowImpl window = new IFloatWindowImpl(this);
            sWindows.put(mTag, window);
            if (mAutoShow) {
                window.show();
            }
            return window;
        }
    }
}
