// Stand-in for the Vungle SDK (com.vungle.warren), not the SDK: only what this library calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Banner loading: a placement loaded for a size can be played (getBanner) until its banner is
 * destroyed.
 */
public class Banners {

    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    static String key(String placementId, AdConfig.AdSize size) {
        return placementId + "|" + size;
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return loaded.contains(key(placementId, size));
    }

    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.handler.post(() -> {
            VungleException error = Vungle.check(placementId);
            if (error != null) {
                callback.onError(placementId, error);
                return;
            }
            loaded.add(key(placementId, config.getAdSize()));
            callback.onAdLoad(placementId);
        });
    }

    /**
     * The banner view of a loaded placement and size, or null.
     */
    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        if (!canPlayAd(placementId, config.getAdSize())) {
            return null;
        }
        return new VungleBanner(Vungle.appContext, placementId, config.getAdSize(), callback);
    }

    static void remove(String placementId, AdConfig.AdSize size) {
        loaded.remove(key(placementId, size));
    }
}
