// Stand-in for the XPopup library (not served by the registry): no animation.
package com.lxj.xpopup.animator;

import android.view.View;

public class EmptyAnimator extends PopupAnimator {

    public EmptyAnimator() {
    }

    @Override
    public void animateShow(View target) {
    }

    @Override
    public void animateDismiss(View target) {
    }
}
