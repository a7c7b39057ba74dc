// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.LOG: static logging over android.util.Log.
package org.apache.cordova.api;

import android.util.Log;

/**
 * Logs at every level, unlike Cordova's LOG, which checks LOGLEVEL.
 */
public class LOG {
    public static void d(String tag, String s) {
        Log.d(tag, String.valueOf(s));
    }

    public static void i(String tag, String s) {
        Log.i(tag, String.valueOf(s));
    }

    public static void w(String tag, String s) {
        Log.w(tag, String.valueOf(s));
    }

    public static void e(String tag, String s) {
        Log.e(tag, String.valueOf(s));
    }

    public static void e(String tag, String s, Throwable e) {
        Log.e(tag, String.valueOf(s), e);
    }
}
