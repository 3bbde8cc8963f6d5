/*
 * Collapses the notification shade through a lazily created singleton: getInstance builds the one
 * instance under a class lock with a double null check, and collapseStatusBar chooses how to close
 * the shade by API level.
 */
package com.dalvanix.screen.uitl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知栏工具
 */
public class NotificationUtil {

    private static NotificationUtil instance;

    private NotificationUtil() {
    }

    public static NotificationUtil getInstance() {
        if (instance == null) {
            synchronized (NotificationUtil.class) {
                if (instance == null) {
                    instance = new NotificationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 收起通知栏
     */
    public void collapseStatusBar(Context context) {
        try {
            // Below Android 12 (S) it sends the close-system-dialogs broadcast; from S on it calls
            // collapsePanels on the status bar service through reflection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else {
                Object statusBarManager = context.getSystemService("statusbar");
                statusBarManager.getClass().getMethod("collapsePanels").invoke(statusBarManager);
            }
        } catch (Exception e) {
            // Exceptions from the broadcast or the reflective call are printed and swallowed, so
            // they never reach the caller.
            e.printStackTrace();
        }
    }
}
