// Stand-in for the Vungle SDK (com.vungle.warren), not the SDK: only what this library calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: init with an app id, then load placements and play them. A loaded placement
 * stays playable until it is played. Callbacks come on the main looper.
 */
public class Vungle {

    static final Handler handler = new Handler(Looper.getMainLooper());
    static volatile Context appContext;
    private static volatile boolean initialized;
    private static final Set<String> playable = ConcurrentHashMap.newKeySet();

    /**
     * Succeeds for a non-empty app id; the SDK then counts as initialised until the next init.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        handler.post(() -> {
            initialized = appId != null && !appId.isEmpty();
            appContext = context;
            if (initialized) {
                callback.onSuccess();
            } else {
                callback.onError(new VungleException(VungleException.VUNGLE_NOT_INITIALIZED));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && playable.contains(placementId);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        handler.post(() -> {
            VungleException error = check(placementId);
            if (error != null) {
                callback.onError(placementId, error);
                return;
            }
            playable.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    /**
     * Plays a playable placement: start, viewed, rewarded, then one onAdEnd (a full view).
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        handler.post(() -> {
            if (!canPlayAd(placementId)) {
                callback.onError(placementId, new VungleException(VungleException.PLACEMENT_NOT_READY));
                return;
            }
            playable.remove(placementId);
            // All these callbacks fire in one posted task, and every placement gets the reward. In
            // the SDK they follow playback, and only rewarded placements get onAdRewarded.
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
        });
    }

    /**
     * The error for a request, or null when it can fill.
     */
    static VungleException check(String placementId) {
        if (!initialized) {
            return new VungleException(VungleException.VUNGLE_NOT_INITIALIZED);
        }
        if (placementId == null || placementId.isEmpty()) {
            return new VungleException(VungleException.INVALID_PLACEMENT);
        }
        return null;
    }
}
