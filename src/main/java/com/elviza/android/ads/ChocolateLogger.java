/*
 * Static pass-throughs to android.util.Log, one per level the library uses. Each takes the
 * caller's tag and, optionally, a Throwable whose stack trace Log appends.
 */
package com.elviza.android.ads;

import android.util.Log;

/**
 * The library's log, written to android.util.Log.
 */
public final class ChocolateLogger {

    /**
     * Not instantiable; every member is static.
     */
    private ChocolateLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
