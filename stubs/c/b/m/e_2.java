// Stand-in for the Nimbus SDK (c.b.m.e_2, a bid request), not the SDK.
package c.b.m;

import c.b.k.a.f_2;

public class e_2 {

    public final String placement;
    public final f_2 format;
    public final String type;
    private final String appId = d_2.a_4.appId;

    private e_2(String placement, f_2 format, String type) {
        this.placement = placement;
        this.format = format;
        this.type = type;
    }

    /**
     * A banner.
     */
    public static e_2 c(String placement, f_2 format, int position) {
        return new e_2(placement, format, "static");
    }

    /**
     * An interstitial.
     */
    public static e_2 d(String placement) {
        return new e_2(placement, f_2.INTERSTITIAL_PORT, "static");
    }

    /**
     * A video.
     */
    public static e_2 f(String placement) {
        return new e_2(placement, f_2.INTERSTITIAL_PORT, "video");
    }

    @Override
    public String toString() {
        return placement + " " + type + " " + format.w + "x" + format.h + " app id: " + appId;
    }
}
