/*
 * Implemented by the app. BaseAdListener forwards these, and AppLovinMediator itself calls
 * onRewardedVideoShownError with code 3 when told to show with no ad stored.
 */
package com.elviza.android.ads;

/**
 * What the app hears of a rewarded request and its showing.
 */
public interface MediationRewardVideoListener {

    void onRewardedVideoLoaded(Mediator mediator, Object ad);

    void onRewardedVideoFailed(Mediator mediator, Object ad, int errorCode, String errorMessage);

    void onRewardedVideoShown(Mediator mediator, Object ad);

    void onRewardedVideoShownError(Mediator mediator, Object ad, int errorCode);

    void onRewardedVideoCompleted(Mediator mediator, Object ad);

    void onRewardedVideoDismissed(Mediator mediator, Object ad);
}
