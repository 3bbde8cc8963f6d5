/*
 * Builds a floating confirmation dialog from the float_confirm_delete layout, spanning the screen
 * width and the full height including the system bars. Its cancel and confirm buttons each call
 * their optional listener, then destroy the window. The buttons are wired in onMeasureBefore,
 * which BaseFloat runs from its constructor. The listener fields are read at click time, so
 * setters called after construction still take effect.
 */
package com.dalvanix.screen.window;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Util;

public class FloatConfirmDelete extends BaseFloat {
    private static final String TAG = "FloatConfirmDelete";
    private TextView mTv_cancel;
    private TextView mTv_confirm;
    public OnCancelListener onCancelListener;
    public OnConfirmListener onConfirmListener;

    public FloatConfirmDelete(Context context) {
        super(context);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public FloatConfirmDelete(Context context, Object t) {
        super(context, t);
    }

    @Override
    protected void onMeasureBefore() {
        super.onMeasureBefore();
        // BaseFloat calls this from its constructor right after inflating. The view fields have no
        // initializers, so the values set here survive the subclass constructor that follows.
        mTv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // The button turns gray while pressed and white again on release or cancel; the touch
        // listener returns false, so the click still fires.
        mTv_cancel.setOnTouchListener(new OnPressListener(mTv_cancel, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mTv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCancelListener!=null){
                    onCancelListener.onCancel();
                }
                // The window is destroyed whether or not a listener is set, so either button
                // always closes the dialog.
                destroy();
            }
        });
        mTv_confirm = (TextView) findViewById(R.id.tv_confirm);
        mTv_confirm.setOnTouchListener(new OnPressListener(mTv_confirm, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mTv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onConfirmListener!=null){
                    onConfirmListener.onConfirm();
                }
                destroy();
            }
        });
    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B initFloat) {
        initFloat.setWidth(Util.getScreenWidth(getContext()));
        // Adding the navigation and status bar heights makes the window taller than the reported
        // screen height so it also covers the system bars.
        initFloat.setHeight(Util.getScreenHeight(getContext()) + DeviceInfoUtil.getInstance().getNavigationBarHeight(getContext())
                + DeviceInfoUtil.getInstance().getStatusBarHeight(getContext()));
        initFloat.setMoveType(MoveType.inactive);
        initFloat.setLayoutParamsFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return initFloat;
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_confirm_delete;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
