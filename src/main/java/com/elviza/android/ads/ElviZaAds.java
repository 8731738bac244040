/*
 * Global switches shared by all mediators, with no per-mediator override. Each is a volatile
 * static, so a value set on one thread is seen by mediator code running on others, and all three
 * start false until the app sets them.
 */
package com.elviza.android.ads;

/**
 * Settings that the app sets once for every mediator.
 */
public final class ElviZaAds {

    private static volatile boolean testModeEnabled;
    private static volatile boolean showAdaptiveBannerAdsWhenAvailable;
    private static volatile boolean orientationCacheEnabled;

    private ElviZaAds() {
    }

    public static boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public static void setTestModeEnabled(boolean enabled) {
        testModeEnabled = enabled;
    }

    public static boolean isShowAdaptiveBannerAdsWhenAvailable() {
        return showAdaptiveBannerAdsWhenAvailable;
    }

    public static void setShowAdaptiveBannerAdsWhenAvailable(boolean show) {
        showAdaptiveBannerAdsWhenAvailable = show;
    }

    /**
     * When on, fullscreen ads are cached per screen orientation.
     */
    public static boolean isOrientationCacheEnabled() {
        return orientationCacheEnabled;
    }

    public static void setOrientationCacheEnabled(boolean enabled) {
        orientationCacheEnabled = enabled;
    }
}
