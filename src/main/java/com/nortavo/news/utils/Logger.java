/*
 * Writes debug messages to logcat under the fixed tag "news".
 */
package com.nortavo.news.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "news";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
