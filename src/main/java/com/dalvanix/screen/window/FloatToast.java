/*
 * Shows the short text message t in a non-movable floating window centered horizontally at 80% of
 * the screen height. Only one toast window exists under this tag at a time, because init destroys
 * any earlier one first. onShow scales the text in from half size and starts a 2.5-second timer
 * whose finish calls destroy(). The dismiss callback cancels that timer, so a toast closed early
 * leaves no pending destroy.
 */
package com.dalvanix.screen.window;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.Util;
import com.yhao.floatwindow.ViewStateListener;

/**
 * description:悬浮通知框
 */
public class FloatToast extends BaseFloat<String> {

    private TextView mToast_text;
    /**
     * Auto-close timer, set in onShow and cleared in onDismiss.
     */
    private CountDownTimer mCountDownTimer;
    private static final String TAG = "FloatToast";


    public FloatToast(Context context, String value) {
        super(context, value);

    }

    @Override
    public void init() {
        FloatWindow.destroy(getTag());
        super.init();

    }


    @Override
    protected void onMeasureBefore() {
        mToast_text = (TextView) findViewById(R.id.float_toast_text);
        mToast_text.setText(t);
    }

    @Override
    protected void onShow() {
        // Ticks every second are ignored; only the finish at 2500 ms matters.
        mCountDownTimer = new CountDownTimer(2500, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                destroy();
            }
        };
        mCountDownTimer.start();
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(mToast_text, holder1, holder2).setDuration(200).start();
    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B build) {
        build.setMoveType(MoveType.inactive);
        int measureWidth = getMeasuredWidth();
        int width=Util.getScreenWidth(mContext);
        // For example, a 1080 px screen and a 300 px toast give x = 390.
        build.setX((width -measureWidth)/2);
        build.setY(Screen.height, 0.80f);
        build.setViewStateListener(new ViewStateListener() {
            @Override
            public void onPositionUpdate(int i, int i1) {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onDismiss() {
                // Cancelling on dismiss keeps the timer from calling destroy() on a window that is
                // already gone.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }

            }

            @Override
            public void onMoveAnimStart() {

            }

            @Override
            public void onMoveAnimEnd() {

            }

            @Override
            public void onBackToDesktop() {

            }
        });
        return build;
    }

    /**
     * Only forwards to BaseFloat; timer cleanup happens in onDismiss instead.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_toast;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
