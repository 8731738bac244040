/*
 * Implemented by the app. BaseAdListener calls it for banner events and also for native events,
 * passing a loaded native view as the banner ad.
 */
package com.elviza.android.ads;

import android.view.View;

/**
 * What the app hears of a banner request. The loaded ad is the network's view, or the object that
 * renderNativeAdView later turns into one.
 */
public interface MediationBannerListener {

    void onBannerAdLoaded(Mediator mediator, Object ad);

    void onBannerAdFailed(Mediator mediator, View view, int errorCode, String errorMessage);

    void onBannerAdClicked(Mediator mediator, View view);

    void onBannerAdClosed(Mediator mediator, View view);
}
