/*
 * Thin wrappers over android.util.Log. The level methods print only when Log.isLoggable allows
 * that tag and level. The Always methods and logThrowable print unconditionally, and logThrowable
 * always logs at warn level.
 */
package cn.jpush.android.util;

import android.util.Log;

public final class Logger {
    public static void verbose(String tag, String message) {
        logIfLoggable(Log.VERBOSE, tag, message);
    }

    public static void debug(String tag, String message) {
        logIfLoggable(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        logIfLoggable(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        logIfLoggable(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        logIfLoggable(Log.ERROR, tag, message);
    }

    public static void debugAlways(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warnAlways(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logThrowable(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    private static void logIfLoggable(int priority, String tag, String message) {
        // By default Android allows INFO and above for a tag, so verbose and debug stay silent
        // unless a system property lowers that tag's level.
        if (Log.isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }
}
