// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the SDK.
package com.google.android.gms.ads;

/**
 * What a banner (AdView) or an AdLoader reports; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
