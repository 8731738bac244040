// Stand-in for the Unity Ads SDK's implementation (com.unity3d.services.ads), not the SDK.
package com.unity3d.services.ads;

import android.text.TextUtils;

import com.unity3d.ads.UnityAds;

public class UnityAdsImplementation {

    /**
     * A non-empty placement is ready once the SDK is initialised.
     */
    public static boolean isReady(String placementId) {
        return UnityAds.isInitialized() && !TextUtils.isEmpty(placementId);
    }
}
