/*
 * Two-button prompt for the floating-window permission: cancel and confirm each run their optional
 * listener, then dismiss. Listeners are read at click time, so they may be set after construction
 * as long as it is before a tap.
 */
package com.dalvanix.screen.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 悬浮窗权限-弹窗
 */
public class PermissionFloatPopup extends CenterPopupView {

    /**
     * Invoked only from tv_cancel's click; dismissing by the back key or an outside touch does not
     * call it.
     */
    private OnCancelListener mOnCancelListener;
    private OnConfirmListener mOnConfirmListener;

    public PermissionFloatPopup(Context context) {
        super(context);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnTouchListener(new OnPressListener(tv_cancel, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss(), so it fires while the popup is still on
                // screen.
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
                dismiss();
            }
        });

        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnTouchListener(new OnPressListener(tv_confirm, R.drawable.corner_dark_red_bg, R.drawable.corner_red_bg));
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order for confirm: the listener first, then dismiss, which also runs when
                // no listener was set.
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_permission_float;
    }
}
