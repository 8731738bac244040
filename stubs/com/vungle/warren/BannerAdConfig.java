// Stand-in for the Vungle SDK (com.vungle.warren), not the SDK: only what this library calls.
package com.vungle.warren;

public class BannerAdConfig {

    private AdConfig.AdSize adSize = AdConfig.AdSize.BANNER;
    private boolean muted;

    public void setAdSize(AdConfig.AdSize adSize) {
        this.adSize = adSize;
    }

    public AdConfig.AdSize getAdSize() {
        return adSize;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
