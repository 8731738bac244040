// Stand-in for the Nimbus SDK (c.b.m.g_2, the exchange's response), not the SDK.
package c.b.m;

import c.b.c_2;

public class g_2 implements c_2 {

    public final int bid_in_cents;
    public final String network;
    public final String content_type;
    private final String type;
    private final String placementId;
    private final int width;
    private final int height;
    private final String markup;

    public g_2(String type, String placementId, int width, int height, String markup, int bidInCents,
               String network) {
        this.type = type;
        this.placementId = placementId;
        this.width = width;
        this.height = height;
        this.markup = markup;
        this.bid_in_cents = bidInCents;
        this.network = network;
        this.content_type = "video".equals(type) ? "video/mp4" : "text/html";
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public String placementId() {
        return placementId;
    }

    @Override
    public String markup() {
        return markup;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public String network() {
        return network;
    }

    @Override
    public String toString() {
        return network + " " + type + " " + placementId + " " + width + "x" + height;
    }
}
