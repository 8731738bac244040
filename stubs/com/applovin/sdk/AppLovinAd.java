// Stand-in for the AppLovin SDK's AppLovinAd, not the SDK: a loaded ad of one zone.
package com.applovin.sdk;

public class AppLovinAd {

    private final String zoneId;
    private final AppLovinAdType type;

    public AppLovinAd(String zoneId, AppLovinAdType type) {
        this.zoneId = zoneId;
        this.type = type;
    }

    public AppLovinAdType getType() {
        return type;
    }
}
