/*
 * Stateless singleton of device and app queries: the channel from manifest meta-data, build
 * fields, screen and system bar sizes, a foreground check, and bringing the app's task forward.
 * Each method reads the system afresh through the Context it is given, so nothing is cached
 * between calls.
 */
package com.dalvanix.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.List;

/**
 * 设备信息
 */
public class DeviceInfoUtil {
    private static final DeviceInfoUtil ourInstance = new DeviceInfoUtil();

    /**
     * 未配置渠道时的默认渠道
     */
    private static final String DEFAULT_CHANNEL = "official";

    public static DeviceInfoUtil getInstance() {
        return ourInstance;
    }

    private DeviceInfoUtil() {
    }

    /**
     * 渠道，取自 application 的 meta-data UMENG_CHANNEL
     */
    public String getChannel(Context context) {
        // Falls back to DEFAULT_CHANNEL when the bundle is null, the key is absent or the package
        // lookup fails; String.valueOf also turns a numeric meta-data value into text, e.g. 100
        // becomes "100".
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * 手机品牌
     */
    public String getPhoneBRAND() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 主板名称
     */
    public String getSystemDevice() {
        return Build.BOARD;
    }

    /**
     * 屏幕真实尺寸（含状态栏、导航栏）
     */
    public Point getResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes the status and navigation bars, unlike getSize, so point holds the
        // full panel in the current orientation.
        windowManager.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * 导航栏高度
     */
    public int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // reports 0 instead of throwing.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 本应用是否在前台
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is read as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly as the package matches, so a secondary process such
            // as "pkg:remote" is skipped; the first match decides the answer.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 将本应用的任务栈移到前台（需要 REORDER_TASKS 权限）
     */
    public void setTopApp(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks; on Android 5.0 and later getRunningTasks returns only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.topActivity != null && task.topActivity.getPackageName().equals(context.getPackageName())) {
                // Brings the first task whose top activity belongs to this package to the front
                // with no flags, then stops.
                activityManager.moveTaskToFront(task.id, 0);
                break;
            }
        }
    }
}
