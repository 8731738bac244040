// Stand-in for the AdColony SDK (com.adcolony.sdk), not the SDK: only what this library calls.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    private boolean testMode;

    public void setTestModeEnabled(boolean enabled) {
        testMode = enabled;
    }
}
