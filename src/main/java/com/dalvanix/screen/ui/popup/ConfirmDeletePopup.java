/*
 * A centered yes/no popup for deleting something. Cancel only closes it, while Confirm first runs
 * the listener given to setConfirmListener and then closes it. Both buttons switch between two
 * rounded backgrounds while pressed.
 */
package com.dalvanix.screen.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 确认删除-弹窗
 *
 */
public class ConfirmDeletePopup extends CenterPopupView {
    private TextView mTv_cancel;
    private TextView mTv_confirm;

    /**
     * This is optional and may be set before or after the popup is shown, because the click
     * handler reads the field only when Confirm is tapped.
     */
    public void setConfirmListener(OnConfirmListener mConfirmListener) {
        this.mConfirmListener = mConfirmListener;
    }

    private OnConfirmListener mConfirmListener;
    public ConfirmDeletePopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        mTv_cancel = findViewById(R.id.tv_cancel);
        mTv_cancel.setOnTouchListener(new OnPressListener(mTv_cancel, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mTv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTv_confirm = findViewById(R.id.tv_confirm);
        mTv_confirm.setOnTouchListener(new OnPressListener(mTv_confirm, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mTv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, Confirm behaves the same as Cancel.
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
                // The callback runs before dismissal starts.
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_confirm_delete;
    }


}
