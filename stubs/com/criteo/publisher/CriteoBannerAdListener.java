// Stand-in for the Criteo Publisher SDK's CriteoBannerAdListener, not the SDK.
package com.criteo.publisher;

import androidx.annotation.NonNull;

public interface CriteoBannerAdListener {

    void onAdReceived(@NonNull CriteoBannerView view);

    void onAdFailedToReceive(@NonNull CriteoErrorCode code);

    void onAdClicked();
}
