// Stand-in for the Tapjoy SDK (com.tapjoy), not the SDK: no network. Connecting succeeds for a
// non-empty sdk key; callbacks are posted to the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {

    private static boolean connected;
    private static boolean sessionOpen;
    private static String userId;
    private static Activity activity;
    private static TJEarnedCurrencyListener earnedCurrencyListener;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(sdkKey)) {
                listener.onConnectFailure();
                return;
            }
            connected = true;
            sessionOpen = true;
            listener.onConnectSuccess();
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    /**
     * The listener is only stored here and never called. The SDK notifies it when a currency award
     * arrives.
     */
    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    /**
     * Nothing is earned in the stand-in: a connected SDK answers a balance of 0.
     */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        post(() -> {
            if (connected) {
                listener.onGetCurrencyBalanceResponse("currency", 0);
            } else {
                listener.onGetCurrencyBalanceResponseFailure("not connected");
            }
        });
    }

    public static void endSession() {
        sessionOpen = false;
    }
}
