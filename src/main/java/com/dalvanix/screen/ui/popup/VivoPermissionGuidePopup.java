/*
 * Centered guide popup inflated from popup_vivo_permission_guide, with a single confirm button
 * whose only action is to close the popup.
 */
package com.dalvanix.screen.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * vivo 权限设置引导-弹窗
 */
public class VivoPermissionGuidePopup extends CenterPopupView {

    public VivoPermissionGuidePopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tv_confirm = findViewById(R.id.tv_confirm);
        // Uses the same pair of drawables as the confirm button of PermissionSettingPopup, so both
        // confirm buttons look alike when pressed.
        tv_confirm.setOnTouchListener(new OnPressListener(tv_confirm, R.drawable.corner_dark_red_bg, R.drawable.corner_red_bg));
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_vivo_permission_guide;
    }
}
