package com.tordabex.Util;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * android.util.Log with a level threshold; setLogLevel takes the level name gss.xml's logLevel holds.
 */
public class LOG {
    private static final List<String> LEVELS = Arrays.asList("VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT");
    private static int level = Log.VERBOSE;

    /** Unknown or empty names leave the level as it is. */
    public static void setLogLevel(String name) {
        int i = name == null ? -1 : LEVELS.indexOf(name.trim().toUpperCase());
        if (i >= 0) level = Log.VERBOSE + i;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (level <= Log.ERROR) Log.e(tag, msg, t);
    }
}
