// Stand-in for the Criteo Publisher SDK's BannerAdUnit, not the SDK.
package com.criteo.publisher.model;

public class BannerAdUnit extends AdUnit {

    private final AdSize size;

    public BannerAdUnit(String adUnitId, AdSize size) {
        super(adUnitId);
        this.size = size;
    }

    @Override
    public String toString() {
        return "BannerAdUnit(" + getAdUnitId() + ", " + size + ")";
    }
}
