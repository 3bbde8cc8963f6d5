/*
 * Thin SharedPreferences wrapper: one private-mode file per instance, typed getters that return
 * the given default when a key is missing, and setters that each commit one value with apply().
 */
package com.dalvanix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，name 为 null 时使用默认文件名
 */
public class SharedPStore {
    private final SharedPreferences sp;

    public SharedPStore(Context context, String name) {
        if (name == null) {
            // Package name plus "_preferences" is the name the platform uses for default shared
            // preferences, so both read and write the same file.
            name = context.getPackageName() + "_preferences";
        }
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() updates memory at once and writes to disk in the background.
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
