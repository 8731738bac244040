// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the SDK.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Starts the SDK. Every load of the stand-in asks requestError whether it fills.
 */
public class MobileAds {

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        // Marks the SDK ready at once, where Google Mobile Ads initialises in the background.
        initialized = true;
    }

    /**
     * Null when a request for this ad unit fills: the ad unit id is non-empty and the SDK is
     * initialised. Otherwise the error the request gets: invalid request or no fill.
     */
    public static LoadAdError requestError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad unit id.",
                    "com.google.android.gms.ads");
        }
        if (!initialized) {
            return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: the SDK is not initialized.",
                    "com.google.android.gms.ads");
        }
        return null;
    }
}
