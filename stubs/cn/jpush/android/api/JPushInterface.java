/*
 * Stand-in for the JPush push SDK, which no registry serves and whose push service can't be had here.
 * It keeps what the app sets and says in the log that no push service is reached.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;
    private static Context appContext;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (debugMode) {
            Log.d("JPushInterface", "push stand-in started for " + appContext.getPackageName() + "; no push service here");
        }
    }
}
