// Stand-in for the Criteo Publisher SDK's AdUnit, not the SDK.
package com.criteo.publisher.model;

public abstract class AdUnit {

    private final String adUnitId;

    AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
