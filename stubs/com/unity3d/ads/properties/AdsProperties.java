// Stand-in for the Unity Ads SDK's ads properties (com.unity3d.ads.properties), not the SDK: keeps
// the one listener that hears shows.
package com.unity3d.ads.properties;

import com.unity3d.ads.IUnityAdsListener;

public class AdsProperties {

    private static IUnityAdsListener listener;

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static IUnityAdsListener getListener() {
        return listener;
    }
}
