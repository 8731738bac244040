// Stand-in for the Criteo Publisher SDK's InterstitialAdUnit, not the SDK.
package com.criteo.publisher.model;

public class InterstitialAdUnit extends AdUnit {

    public InterstitialAdUnit(String adUnitId) {
        super(adUnitId);
    }

    @Override
    public String toString() {
        return "InterstitialAdUnit(" + getAdUnitId() + ")";
    }
}
