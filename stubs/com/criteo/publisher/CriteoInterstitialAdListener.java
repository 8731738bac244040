// Stand-in for the Criteo Publisher SDK's CriteoInterstitialAdListener, not the SDK.
package com.criteo.publisher;

import androidx.annotation.NonNull;

public interface CriteoInterstitialAdListener {

    void onAdReceived(@NonNull CriteoInterstitial interstitial);

    void onAdFailedToReceive(@NonNull CriteoErrorCode code);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
