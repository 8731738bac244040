// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

import java.util.Collection;

/**
 * Test settings. The stand-in serves no test ads, so they change nothing.
 */
public class AdSettings {

    /**
     * Does nothing in this stub, unlike the Audience Network SDK, which registers these devices
     * for test ads.
     */
    public static void addTestDevices(Collection<String> deviceIdHashes) {
    }

    public static void setTestMode(boolean testMode) {
    }
}
