// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

/**
 * An ad: what the listeners are handed back.
 */
public interface Ad {

    String getPlacementId();
}
