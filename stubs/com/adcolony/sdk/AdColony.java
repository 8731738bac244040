// Stand-in for the AdColony SDK (com.adcolony.sdk), not the SDK: only what this library calls.
package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: configure with an app id and the app's zones, then request ads of a zone. A
 * request fills when the SDK is configured with a non-empty app id and the zone is one of them.
 * Banner views are built on the configured Application. Callbacks come on the main looper.
 */
public class AdColony {

    static final Handler handler = new Handler(Looper.getMainLooper());
    static volatile AdColonyRewardListener rewardListener;
    private static volatile Application application;
    private static volatile String appId;
    private static final Set<String> zones = ConcurrentHashMap.newKeySet();

    public static void configure(Application app, AdColonyAppOptions options, String appId, String... zoneIds) {
        application = app;
        AdColony.appId = appId;
        zones.clear();
        Arrays.stream(zoneIds).filter(zone -> zone != null && !zone.isEmpty()).forEach(zones::add);
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    private static boolean fills(String zoneId) {
        return appId != null && !appId.isEmpty() && zoneId != null && zones.contains(zoneId);
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        handler.post(() -> {
            if (fills(zoneId)) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }

    public static void requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        handler.post(() -> {
            if (fills(zoneId)) {
                listener.onRequestFilled(new AdColonyAdView(application, zoneId, size, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }
}
