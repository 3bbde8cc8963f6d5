// Stand-in for the FloatWindow library (not served by the registry): overlay permission check.
package com.yhao.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtil {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
