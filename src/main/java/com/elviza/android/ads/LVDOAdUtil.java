/*
 * Holds the api key as a volatile static and offers runOnUiThread for work that must happen on the
 * main thread.
 */
package com.elviza.android.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's api key, and running work on the main thread.
 */
public final class LVDOAdUtil {

    private static volatile String apiKey;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LVDOAdUtil() {
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Called on the main thread, the runnable finishes before this returns; called from any
        // other thread, it runs later, in order with other posted work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
