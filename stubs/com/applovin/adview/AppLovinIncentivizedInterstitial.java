// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial, not the SDK: preload fills a
// non-empty zone once the SDK is initialised (else no fill, 204); show plays the ad through its
// display, playback and reward callbacks. No network.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private final AppLovinSdk sdk;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        boolean fill = !TextUtils.isEmpty(zoneId) && sdk.isInitialized();
        post(() -> {
            if (fill) listener.adReceived(new AppLovinAd(zoneId, AppLovinAdType.INCENTIVIZED));
            else listener.failedToReceiveAd(204);
        });
    }

    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        Map<String, String> reward = new HashMap<>();
        reward.put("currency", "coins");
        reward.put("amount", "1");
        // All five callbacks run at once, always fully watched with the fixed reward, and
        // clickListener is never called. The AppLovin SDK shows an activity, fires these as the
        // user watches and reports clicks.
        post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100, true);
            rewardListener.userRewardVerified(ad, reward);
            displayListener.adHidden(ad);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
