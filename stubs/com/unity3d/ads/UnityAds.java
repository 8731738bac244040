// Stand-in for the Unity Ads SDK (com.unity3d.ads), not the SDK: no network. Initialising succeeds
// for a non-empty game id; callbacks are posted to the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.properties.AdsProperties;
import com.unity3d.services.ads.UnityAdsImplementation;

public class UnityAds {

    public enum UnityAdsError {
        NOT_INITIALIZED, INVALID_ARGUMENT, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        COMPLETED
    }

    public enum PlacementState {
    }

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    private static boolean initialized;
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(gameId)) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "empty game id");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    /**
     * Answers for the game's default placement, which a stand-in game does not have.
     */
    public static boolean isReady() {
        return UnityAdsImplementation.isReady(null);
    }

    public static void removeListener(IUnityAdsListener listener) {
        if (AdsProperties.getListener() == listener) {
            AdsProperties.setListener(null);
        }
    }

    /**
     * Plays a ready placement to its end for the listener set through AdsProperties.
     */
    public static void show(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            IUnityAdsListener listener = AdsProperties.getListener();
            if (listener == null) {
                return;
            }
            if (!UnityAdsImplementation.isReady(placementId)) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
                return;
            }
            // Start and a COMPLETED finish are reported together at once. The SDK reports the
            // finish only when playback ends, and the result can also be SKIPPED or ERROR.
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
