// Stand-in for the XPopup library (not served by the registry): the options XPopup.Builder gives a popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public PopupAnimator customAnimator;
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public View atView;
    public int offsetY;
    public XPopupCallback xPopupCallback;
}
