// Stand-in for the XPopup library (not served by the registry): animates a popup's content in and out.
package com.lxj.xpopup.animator;

import android.view.View;

public abstract class PopupAnimator {

    public abstract void animateShow(View target);

    public abstract void animateDismiss(View target);
}
