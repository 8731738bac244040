// Stand-in for the AdColony SDK (com.adcolony.sdk), not the SDK: only what this library calls.
package com.adcolony.sdk;

import android.os.SystemClock;

/**
 * A filled full-screen ad of a zone. It expires LIFETIME_MILLIS after the fill, on the SDK's
 * clock (SystemClock). show runs it: opened, the reward to the reward listener, closed.
 */
public class AdColonyInterstitial {

    static final long LIFETIME_MILLIS = 60 * 60 * 1000;

    private final String zoneId;
    private final long expiresAt = SystemClock.elapsedRealtime() + LIFETIME_MILLIS;
    private AdColonyInterstitialListener listener;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() >= expiresAt;
    }

    public void show() {
        AdColonyInterstitialListener l = listener;
        // Nothing is displayed here: opened, a reward fixed at 1 and closed run in one posted
        // task, where AdColony shows a full-screen ad.
        AdColony.handler.post(() -> {
            l.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.rewardListener;
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(zoneId, 1, "reward"));
            }
            l.onClosed(this);
        });
    }
}
