// Stand-in for the XPopup library (not served by the registry): content placed below the builder's atView
// (moved by offsetY, kept inside the screen; above the anchor when there is no room below).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getPopupLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View atView = popupInfo.atView;
        int[] self = new int[2];
        int[] anchor = new int[2];
        getLocationInWindow(self);
        atView.getLocationInWindow(anchor);
        int width = popupContentView.getMeasuredWidth();
        int height = popupContentView.getMeasuredHeight();
        int x = Math.max(0, Math.min(anchor[0] - self[0], getWidth() - width));
        int y = anchor[1] - self[1] + atView.getHeight() + popupInfo.offsetY;
        if (y + height > getHeight()) {
            y = anchor[1] - self[1] - height - popupInfo.offsetY;
        }
        popupContentView.layout(x, y, x + width, y + height);
    }
}
