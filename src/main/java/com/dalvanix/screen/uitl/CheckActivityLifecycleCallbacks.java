/*
 * Tracks whether the app is in the foreground by counting started activities, and sets the static
 * ad flag when the app returns after more than five minutes in the background. The count rises in
 * onActivityStarted and falls in onActivityStopped. time holds the moment the count last reached
 * zero, or the construction time before that.
 */
package com.dalvanix.screen.uitl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.dalvanix.screen.App;

public class CheckActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "CheckActivityLifecycleC";

    /**
     * true:表示在后台超过5分钟后回到前台
     */
    public static boolean ad;


    private long time = System.currentTimeMillis();

    public static int activityAount;

    @Override
    public void onActivityCreated( Activity activity,  Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted( Activity activity) {
        if (activityAount == 0) {
            Log.i(TAG, "onActivityStarted: 回到前台 间隔时间" + (System.currentTimeMillis() - time) / 1000 + "秒");
            // Example: stopped at t and restarted at t + 301000 ms gives 301000 > 300000, so ad
            // becomes true; exactly 300000 ms leaves it false.
            if (System.currentTimeMillis() - time > 1000 * 60 * 5) {
                ad = true;
            }
        }
        activityAount++;
    }

    @Override
    public void onActivityResumed( Activity activity) {

    }

    @Override
    public void onActivityPaused( Activity activity) {

    }

    @Override
    public void onActivityStopped( Activity activity) {
        activityAount--;
        if (activityAount == 0) {
            time = System.currentTimeMillis();
            ad = false;
            Log.i(TAG, "onActivityStopped: 切换到后台");
        }
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity,  Bundle outState) {

    }

    @Override
    public void onActivityDestroyed( Activity activity) {
        // Calls App.mApp.release() when an activity is destroyed while no activity is started.
        if (activityAount == 0) {
            App.mApp.release();
        }
    }
}
