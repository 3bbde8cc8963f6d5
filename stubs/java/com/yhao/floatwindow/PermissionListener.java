// Stand-in for the FloatWindow library (not served by the registry): answer of FloatActivity.request.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
