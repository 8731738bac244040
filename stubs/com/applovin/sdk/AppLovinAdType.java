// Stand-in for the AppLovin SDK's AppLovinAdType, not the SDK.
package com.applovin.sdk;

public class AppLovinAdType {

    public static final AppLovinAdType INCENTIVIZED = new AppLovinAdType("VIDEOA");

    private final String label;

    private AppLovinAdType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
