/*
 * Events for a native ad request; failure and click carry only the mediator, with no view or ad
 * object.
 */
package com.elviza.android.ads;

/**
 * What the app hears of a native ad request.
 */
public interface MediationNativeAdListener {

    void onNativeAdLoaded(Mediator mediator, Object ad);

    void onNativeAdFailed(Mediator mediator, int errorCode, String errorMessage);

    void onNativeAdClicked(Mediator mediator);
}
