// Stand-in for the XPopup library (not served by the registry): popup life-cycle callbacks.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    /** true: the back press is handled, the popup stays. */
    boolean onBackPressed();
}
