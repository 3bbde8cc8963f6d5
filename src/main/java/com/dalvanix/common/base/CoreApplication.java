/*
 * Multidex application that stores itself in a static field during onCreate, so getContext returns
 * null before then.
 */
package com.dalvanix.common.base;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class CoreApplication extends MultiDexApplication {


    public static CoreApplication coreApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        coreApplication=this;

    }

    public static Context getContext() {
        return coreApplication;
    }

}
