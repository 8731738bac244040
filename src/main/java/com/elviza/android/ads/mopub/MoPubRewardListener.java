/*
 * Acts as a placeholder MoPub rewarded-ad listener that only logs. Load success and load failure
 * are expected and logged at debug level along with the ad unit string or error code. Every
 * playback callback (start, show error, click, close, complete) is logged as a warning, because
 * this listener is not expected to receive them.
 */
package com.elviza.android.ads.mopub;

import com.elviza.android.ads.ChocolateLogger;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;

import java.util.Set;

public class MoPubRewardListener implements MoPubRewardedAdListener {

    @Override
    public void onRewardedAdLoadSuccess(String s) {
        ChocolateLogger.d("MoPubMediator", "onRewardedVideoLoadSuccess() dummy listener.  we should have a cached rewarded now: " + s);
    }

    @Override
    public void onRewardedAdLoadFailure(String s, MoPubErrorCode errorCode) {
        ChocolateLogger.d("MoPubMediator", "onRewardedVideoLoadFailure() dummy listener.  failed to cache rewarded ad. error: " + errorCode);
    }

    /**
     * From here to the end, each callback ignores its arguments and only records a warning.
     */
    @Override
    public void onRewardedAdStarted(String s) {
        ChocolateLogger.w("MoPubMediator", "onRewardedVideoStarted() we should not see this since it's a dummy listener");
    }

    @Override
    public void onRewardedAdShowError(String s, MoPubErrorCode errorCode) {
        ChocolateLogger.w("MoPubMediator", "onRewardedAdShowError() we should not see this since it's a dummy listener");
    }

    @Override
    public void onRewardedAdClicked(String s) {
        ChocolateLogger.w("MoPubMediator", "onRewardedVideoClicked() we should not see this since it's a dummy listener");
    }

    @Override
    public void onRewardedAdClosed(String s) {
        ChocolateLogger.w("MoPubMediator", "onRewardedVideoClosed() we should not see this since it's a dummy listener");
    }

    @Override
    public void onRewardedAdCompleted(Set<String> set, MoPubReward reward) {
        ChocolateLogger.w("MoPubMediator", "onRewardedVideoCompleted() we should not see this since it's a dummy listener");
    }
}
