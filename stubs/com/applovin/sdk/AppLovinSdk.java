// Stand-in for the AppLovin SDK's AppLovinSdk, not the SDK: one instance per process, ready for
// ads once initializeSdk has run. No network.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static final AppLovinSdk instance = new AppLovinSdk();

    private boolean initialized;

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public static void initializeSdk(Context context) {
        // Ready at once here, whereas the AppLovin SDK initialises asynchronously.
        instance.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
