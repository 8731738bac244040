/*
 * Implemented by the app; BaseAdListener forwards each of these from a network listener, along
 * with the mediator and ad it was given.
 */
package com.elviza.android.ads;

/**
 * What the app hears of an interstitial request and its showing.
 */
public interface MediationInterstitialListener {

    void onInterstitialLoaded(Mediator mediator, Object ad);

    void onInterstitialFailed(Mediator mediator, Object ad, int errorCode, String errorMessage);

    void onInterstitialShown(Mediator mediator, Object ad);

    void onInterstitialClicked(Mediator mediator, Object ad);

    void onInterstitialDismissed(Mediator mediator, Object ad);
}
