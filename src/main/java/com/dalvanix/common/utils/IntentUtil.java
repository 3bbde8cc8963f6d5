/*
 * Opens this app's notification settings screen, sending the package name under both the platform
 * extra and the older pair of extras.
 */
package com.dalvanix.common.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class IntentUtil {

    /**
     * 打开本应用的通知设置页
     */
    public void openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Android 8.0 以下使用这两个参数
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        // No FLAG_ACTIVITY_NEW_TASK is set, so the Context should be an Activity.
        context.startActivity(intent);
    }
}
