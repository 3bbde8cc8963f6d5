// Stand-in for the FloatWindow library (not served by the registry): screen size helpers.
package com.yhao.floatwindow;

import android.content.Context;

public class Util {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
