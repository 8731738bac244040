/*
 * Loaded and failed carry the network's ad object, while shown, clicked and completed carry the
 * container view the ad plays in.
 */
package com.elviza.android.ads;

import android.view.View;

/**
 * What the app hears of a preroll video request and its playing in the app's container.
 */
public interface MediationPrerollVideoListener {

    void onPrerollAdLoaded(Mediator mediator, Object ad);

    void onPrerollAdFailed(Mediator mediator, Object ad, int errorCode, String errorMessage);

    void onPrerollAdShown(Mediator mediator, View container);

    void onPrerollAdClicked(Mediator mediator, View container);

    void onPrerollAdCompleted(Mediator mediator, View container);
}
