// Stand-in for the Nimbus SDK (c.b.k.a.f_2, an ad format), not the SDK.
package c.b.k.a;

public final class f_2 {

    public static final f_2 BANNER_320_50 = new f_2(320, 50);
    public static final f_2 LETTERBOX = new f_2(300, 250);
    public static final f_2 LEADERBOARD = new f_2(728, 90);
    public static final f_2 INTERSTITIAL_PORT = new f_2(320, 480);

    public final int w;
    public final int h;

    private f_2(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
