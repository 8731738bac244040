// Stand-in for the Nimbus SDK (c.b.l.g_2, an ad event), not the SDK.
package c.b.l;

public enum g_2 {
    IMPRESSION, CLICKED, COMPLETED, DESTROYED
}
