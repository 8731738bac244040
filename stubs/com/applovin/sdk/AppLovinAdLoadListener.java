// Stand-in for the AppLovin SDK's AppLovinAdLoadListener, not the SDK.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
