// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the SDK.
package com.google.android.gms.ads.nativead;

/**
 * A loaded native ad: its texts name the ad unit it was loaded for. destroy() lets its assets go.
 */
public class NativeAd {

    private String headline;
    private String advertiser;
    private String body;
    private String callToAction;

    /**
     * These texts are built from the ad unit id. The SDK's native ad gets its texts from the ad
     * that was served.
     */
    public NativeAd(String adUnitId) {
        headline = "Headline of " + adUnitId;
        advertiser = "Advertiser of " + adUnitId;
        body = "Body of " + adUnitId;
        callToAction = "Open";
    }

    public String getHeadline() {
        return headline;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void destroy() {
        headline = advertiser = body = callToAction = null;
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
