/*
 * Wraps one waterfall entry as a JSON object and reads its fields on demand. Only the yield is
 * copied out at construction, so later setYield or setBidder changes live in the Partner and never
 * alter the JSON.
 */
package com.elviza.android.ads;

import org.json.JSONObject;

/**
 * One entry of the ad server's waterfall: which network to ask, with which ids, and what it is
 * expected to yield. A getter gives null for a key the entry does not hold.
 */
public class Partner {

    private final JSONObject entry;
    private float yield;
    private String bidder;

    public Partner(JSONObject entry) {
        this.entry = entry;
        // A missing or unparseable "yield" gives 0; for example, 1.0 gives 1.0f.
        this.yield = (float) entry.optDouble("yield", 0);
    }

    private String get(String key) {
        // isNull is true both for an absent key and for a JSON null, so both read as null. Other
        // values come back as strings; for example, the number 12 reads as "12".
        return entry.isNull(key) ? null : entry.optString(key);
    }

    public String getPartnerName() {
        return get("partnerName");
    }

    public String getType() {
        return get("type");
    }

    public String getAdUnitId() {
        return get("adUnitId");
    }

    public String getAdNetworkId() {
        return get("adNetworkId");
    }

    public String getAdPlacement() {
        return get("adPlacement");
    }

    public String getAppKey() {
        return get("appKey");
    }

    public String getApiKey() {
        return get("apiKey");
    }

    public String getAppId() {
        return get("appId");
    }

    public String getSdkKey() {
        return get("sdkKey");
    }

    public String getAccountId() {
        return get("accountId");
    }

    public String getZoneId() {
        return get("zoneId");
    }

    public AdSize getImpliedSize() {
        return AdSize.parse(get("impliedSize"));
    }

    public float getYield() {
        return yield;
    }

    public String getBidder() {
        return bidder;
    }

    /**
     * The price that the given network bid for this entry.
     */
    public void setYield(float yield, String network) {
        this.yield = yield;
        this.bidder = network;
    }

    public void setBidder(String bidder) {
        this.bidder = bidder;
    }

    @Override
    public String toString() {
        // Example: an admob banner entry with yield 1.0 prints as admob/banner/1.0.
        return getPartnerName() + "/" + getType() + "/" + yield;
    }
}
