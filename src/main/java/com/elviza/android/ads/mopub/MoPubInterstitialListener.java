/*
 * Logs MoPub interstitial callbacks and does nothing else, acting as a placeholder listener. Load
 * success and failure are logged at debug level. Show, click and dismiss are logged as warnings
 * because they are not expected to reach this listener.
 */
package com.elviza.android.ads.mopub;

import com.elviza.android.ads.ChocolateLogger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        ChocolateLogger.d("MoPubMediator", "onInterstitialLoaded() dummy listener. interstitial should be cached now");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        ChocolateLogger.d("MoPubMediator", "onInterstitialFailed() dummy listener. error code: " + errorCode);
    }

    /**
     * Warning level is used here and in the next two callbacks so that a stray show, click or
     * dismiss event stands out in the logs.
     */
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        ChocolateLogger.w("MoPubMediator", "onInterstitialShown() we should not see this since it's a dummy listener");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        ChocolateLogger.w("MoPubMediator", "onInterstitialClicked() we should not see this since it's a dummy listener");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        ChocolateLogger.w("MoPubMediator", "onInterstitialDismissed() we should not see this since it's a dummy listener");
    }
}
