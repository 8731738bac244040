// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Starts the SDK. A request fills only once it is started and only for a non-empty placement id;
 * otherwise it gets the no-fill error. Every callback is posted to the main looper.
 */
public class AudienceNetworkAds {

    private static boolean initialized;

    public static void initialize(Context context) {
        // Marks the SDK initialised at once, where the Audience Network SDK initialises in the
        // background.
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    static void load(Ad ad, AdListener listener, Runnable onFill) {
        boolean fill = initialized && !TextUtils.isEmpty(ad.getPlacementId());
        post(() -> {
            if (fill) {
                onFill.run();
                listener.onAdLoaded(ad);
            } else {
                listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
