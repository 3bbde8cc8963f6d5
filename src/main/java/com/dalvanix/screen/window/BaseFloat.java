/*
 * Serves as a base for floating windows built with the FloatWindow library. The constructor
 * inflates the subclass layout, measures it at its natural size and builds a window of that size,
 * keyed by the subclass tag. The subclass hooks run during construction in a fixed order:
 * onMeasureBefore, onMeasuretComplete, initFloatWindow, then onFindView. show, hide and
 * getIFloatWindow look the window up by tag, and show and hide act only when that lookup returns a
 * window.
 */
package com.dalvanix.screen.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.IFloatWindowImpl;

public abstract class BaseFloat<T> {
    public Context mContext;
    public T t;

    public BaseFloat(Context context) {
        mContext = context;
        init();
    }

    public T getT() {
        return t;
    }

    public BaseFloat(Context context, T t) {
        mContext = context;
        this.t = t;
        init();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Called from both constructors, so the hooks run before any subclass constructor body or
     * field initializer; a subclass field with an initializer would overwrite a value set in a
     * hook.
     */
    public void init() {
        mInflate = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        onMeasureBefore();
        // UNSPECIFIED with size 0 places no limit on the layout, so the measured size is its
        // natural size, which becomes the window width and height.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int makeMeasureSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mInflate.measure(makeMeasureSpec, makeMeasureSpec1);
        mMeasuredWidth = mInflate.getMeasuredWidth();
        mMeasuredHeight = mInflate.getMeasuredHeight();
        onMeasuretComplete();
        // The builder from initFloat already holds the view, measured size, desktop display and
        // tag; initFloatWindow may change any of these before build.
        build = initFloatWindow(initFloat()).build();
        onFindView();
    }

    public IFloatWindowImpl getBuild() {
        return build;
    }

    public IFloatWindowImpl getIFloatWindow() {
        return (IFloatWindowImpl) FloatWindow.get(getTag());
    }

    protected void onMeasureBefore() {
    }

    private IFloatWindowImpl build;

    protected void onFindView() {
    }

    private View mInflate;
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private FloatWindow.B initFloat() {
        return FloatWindow.with(mContext)
                .setView(mInflate)
                .setWidth(mMeasuredWidth)
                .setHeight(mMeasuredHeight)
                .setDesktopShow(true)
                .setTag(getTag());
    }

    public abstract FloatWindow.B initFloatWindow(FloatWindow.B initFloat);

    public abstract int getLayoutId();

    public abstract String getTag();

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    /**
     * Searches the inflated layout; usable from onMeasureBefore onward because mInflate is
     * assigned first.
     */
    public <T extends View> T findViewById(int id) {
        return mInflate.findViewById(id);
    }

    public void hide() {
        IFloatWindow iFloatWindow = FloatWindow.get(getTag());
        if(iFloatWindow!=null){
            iFloatWindow.hide();
        }
    }
    public void show() {
        IFloatWindow iFloatWindow = FloatWindow.get(getTag());
        if(iFloatWindow!=null){
            onShow();
            iFloatWindow.show();
            onShowAfter();
        }
    }
    protected void onShow() {
    }
    public void onShowAfter() {
    }
    public void destroy() {
        try {
            FloatWindow.destroy(getTag());
        } catch (Exception e) {
        }
    }

    public View getView() {
        return mInflate;
    }

    public void onMeasuretComplete() {
    }
}
