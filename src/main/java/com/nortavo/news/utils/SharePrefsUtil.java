/*
 * Process-wide wrapper over one SharedPreferences file. init must be called before getInstance,
 * which otherwise returns null, and each init call replaces the instance.
 */
package com.nortavo.news.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置
 */
public class SharePrefsUtil {
    private static SharePrefsUtil instance;
    private final SharedPreferences preferences;

    private SharePrefsUtil(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context, String name, int mode) {
        instance = new SharePrefsUtil(context.getSharedPreferences(name, mode));
    }

    public static SharePrefsUtil getInstance() {
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as "", so callers can compare the result without a null check.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
