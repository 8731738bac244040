// Stand-in for the AdColony SDK (com.adcolony.sdk), not the SDK: only what this library calls.
package com.adcolony.sdk;

public class AdColonyReward {

    private final String zoneId;
    private final int amount;
    private final String name;

    AdColonyReward(String zoneId, int amount, String name) {
        this.zoneId = zoneId;
        this.amount = amount;
        this.name = name;
    }

    public String getZoneID() {
        return zoneId;
    }

    public int getRewardAmount() {
        return amount;
    }

    public String getRewardName() {
        return name;
    }
}
