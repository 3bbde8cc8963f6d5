/*
 * Returns a short-duration Toast without showing it, so callers can adjust it before show().
 */
package com.dalvanix.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 创建短时 Toast，由调用方 show()
     */
    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
