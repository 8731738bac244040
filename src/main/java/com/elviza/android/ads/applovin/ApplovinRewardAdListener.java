/*
 * Relays AppLovin rewarded-video callbacks to the shared mediation listener through the base-class
 * helpers, and handles load failures by falling back to the next related partner. The mediator
 * calls setIncentivizedAd, setZoneId and setPlacement before a load, because adReceived passes
 * those values on to AppLovinMediator.storeRewardedAd before reporting the load. A failed load
 * sends a no-fill tracker, replaces the mediator's partner with the next related one and retries;
 * the failure reaches the listener only once no related partners remain. Display, dismissal and
 * full playback become shown, dismissed and completed events, and the other callbacks are only
 * logged.
 */
package com.elviza.android.ads.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.elviza.android.ads.BaseAdListener;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Partner;

import java.util.Map;

public class ApplovinRewardAdListener extends BaseAdListener implements AppLovinAdRewardListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    private AppLovinIncentivizedInterstitial incentivizedAd;
    private final AppLovinMediator mediator;
    private String placement;
    private String zoneId;

    private static final String TAG = "AppLovinRewardLis";

    /**
     * The mediator is kept with its concrete type so that AppLovin-specific calls such as
     * storeRewardedAd, getRelatedPartners and retryRewardedAd can be made on it.
     */
    public ApplovinRewardAdListener(AppLovinMediator mediator, Partner partner, MediationRewardVideoListener mediationRewardVideoListener) {
        super(mediator, partner, mediationRewardVideoListener);
        this.mediator = mediator;
    }

    public void setIncentivizedAd(AppLovinIncentivizedInterstitial incentivizedAd) {
        this.incentivizedAd = incentivizedAd;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        ChocolateLogger.d(TAG, "Rewarded video ad clicked." + appLovinAd.getType().getLabel());
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        ChocolateLogger.d(TAG, "Rewarded video ad displayed.");
        onRewardedVideoShown(mMediator, appLovinAd);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        ChocolateLogger.d(TAG, "Rewarded video ad hidden.");
        try {
            // The catch keeps any error from the dismissal handling inside this callback, so it
            // never propagates back into the AppLovin SDK that invoked it.
            onRewardedVideoDismissed(mMediator, appLovinAd);
        } catch (Throwable t) {
            ChocolateLogger.e(TAG, "adHidden failed: " + t);
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        ChocolateLogger.d(TAG, "Rewarded video loaded.");
        // The ad is stored with the interstitial, this listener, the placement and the zone before
        // the loaded event fires, so the setters must run first; any of them left unset is passed
        // on as null.
        mediator.storeRewardedAd(appLovinAd,
                incentivizedAd,
                this,
                placement,
                zoneId);
        onRewardedVideoLoaded(mediator, appLovinAd);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        ChocolateLogger.d(TAG, "Rewarded video failed." + errorCode);
        // maps AppLovin error codes to Elviza error codes
        int elvizaError = 3;
        switch (errorCode) {
            case -1009:
                elvizaError = 2;
                break;
            case -900:
                elvizaError = 1;
                break;
            case 204:
                elvizaError = 0;
                break;
            default:
                break;
        }

        try {
            // Related partners form a fallback chain, and the mapped error is reported to the
            // listener only when that chain is empty.
            if (mediator.getRelatedPartners().size() > 0) {
                ChocolateLogger.i(TAG, "failedToReceiveAd() sent no-fill for " + mediator.mPartner.getAdUnitId() + " ad network id: " + mediator.mPartner.getAdNetworkId());
                // The elapsed time is the current time in milliseconds minus the mediator's
                // startTime, cast to int.
                mediator.sendNoFillTracker(mediator.mContext, mediator, mediator.mPartner, (int) (System.currentTimeMillis() - mediator.startTime));
                // removeFirst shrinks the list, so each failure uses up one fallback partner until
                // the else branch is reached.
                mediator.mPartner = mediator.getRelatedPartners().removeFirst();
                ChocolateLogger.i(TAG, "onRewardedVideoAdFailedToLoad() make another attempt for " + mPartner.getAdUnitId() + " ad network id: " + mediator.mPartner.getAdNetworkId());
                mediator.retryRewardedAd();
            } else {
                onRewardedVideoFailed(mediator, null, elvizaError, AppLovinMediator.getErrorMessage(errorCode));
            }
        } catch (Exception t) {
            ChocolateLogger.e(TAG, "", t);
            onRewardedVideoFailed(mediator, null, 3, AppLovinMediator.getErrorMessage(errorCode));
        }

    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        ChocolateLogger.d(TAG, "Rewarded video user declined to view ad.");
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        ChocolateLogger.d(TAG, "Rewarded video user over quota.");
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        ChocolateLogger.d(TAG, "Rewarded video user reward rejected.");
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
        // The currency and amount are cast to String and only logged; this callback raises no
        // event.
        String rewardName = (String) map.get("currency");
        String rewardAmount = (String) map.get("amount");
        ChocolateLogger.d(TAG, "Reward for Applovin Ad Amount is..."
                + rewardAmount
                + "...name of reward..."
                + rewardName);
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        ChocolateLogger.d(TAG, "Rewarded video user validation request failed with error code..." + errorCode);
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        ChocolateLogger.d(TAG, "Rewarded video playback Began.");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        ChocolateLogger.d(TAG, "Rewarded video playback ended and full played " + fullyWatched);
        // The completion event needs fullyWatched to be true; percentViewed is not used.
        if (fullyWatched) onRewardedVideoCompleted(mMediator, appLovinAd);
    }
}
