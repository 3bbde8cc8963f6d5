/*
 * Shows a centered popup, built from popup_permission_setting, with a cancel button and a confirm
 * button. Each button swaps between two backgrounds while pressed through OnPressListener. The
 * caller sets an OnConfirmListener with setConfirmListener before the popup is shown. Confirm
 * calls that listener, if one is set, and then dismisses the popup; cancel only dismisses it.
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
 * 权限被拒绝-去设置弹窗
 */
public class PermissionSettingPopup extends CenterPopupView {

    /**
     * Null until setConfirmListener is called; the confirm click checks for null, so the popup
     * also works as a plain dialog without a listener.
     */
    private OnConfirmListener mConfirmListener;

    public PermissionSettingPopup(Context context) {
        super(context);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnTouchListener(new OnPressListener(tv_cancel, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnTouchListener(new OnPressListener(tv_confirm, R.drawable.corner_dark_red_bg, R.drawable.corner_red_bg));
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, and the popup dismisses whether or not a listener was
                // set.
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_permission_setting;
    }
}
