/*
 * Adapts the AdColony SDK's full-screen ad callbacks to the mediation layer, for either a plain
 * interstitial or a rewarded video. The constructor overload that is called fixes which kind, and
 * each callback of the inner InterstitialListener sends its event to the matching interstitial or
 * rewarded-video method of BaseAdListener. A filled request is first stored in the mediator's
 * cache and only then reported as loaded. AdColonyMediator passes interstitialListener to the SDK
 * both as the request listener and, for rewarded loads, as the global reward listener.
 */
package com.elviza.android.ads.adcolony;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elviza.android.ads.BaseAdListener;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Partner;

public class AdColonyInterstitialAdListener extends BaseAdListener {
    private static final String LOG_TAG = "AdColonyMediator";
    public InterstitialListener interstitialListener;
    /**
     * Set once by the constructor and never changed: false routes events to the interstitial
     * callbacks, true to the rewarded-video callbacks.
     */
    private boolean rewardAd;
    
    public AdColonyInterstitialAdListener(AdColonyMediator mediator, Partner partner, MediationInterstitialListener interstitialListener) {
        super(mediator, partner, interstitialListener);
        this.interstitialListener = new InterstitialListener(mediator);
        rewardAd = false;
    }

    public AdColonyInterstitialAdListener(AdColonyMediator mediator, Partner partner, MediationRewardVideoListener rewardVideoListener) {
        super(mediator, partner, rewardVideoListener);
        this.interstitialListener = new InterstitialListener(mediator);
        rewardAd = true;
    }

    /**
     * Handles both request and reward events, so one object can be given to
     * AdColony.requestInterstitial and AdColony.setRewardListener.
     */
    public class InterstitialListener extends AdColonyInterstitialListener implements AdColonyRewardListener {
        /**
         * Used only to cache filled ads; the events themselves are reported with the base class's
         * mMediator.
         */
        private AdColonyMediator mediator;

        public InterstitialListener(AdColonyMediator mediator) {
            this.mediator = mediator;
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onClicked ... is reward ad ..." + rewardAd);
            // Clicks are reported only for plain interstitials; on a rewarded video a click is
            // logged and nothing else.
            if (!rewardAd) {
                onInterstitialClicked(mMediator, ad);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onClosed ... is reward ad ..." + rewardAd);
            // Any Throwable from the dismissal handlers is logged here and not rethrown into the
            // SDK's callback.
            try {
                if (rewardAd) {
                    onRewardedVideoDismissed(mMediator, ad);
                } else {
                    onInterstitialDismissed(mMediator, ad);
                }
            } catch (Throwable t) {
                ChocolateLogger.e(LOG_TAG, "onClosed failed: " + t);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onExpiring ... is reward ad ..." + rewardAd);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String s, int i) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onIAPEvent ... is reward ad ..." + rewardAd);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onLeftApplication ... is reward ad ..." + rewardAd);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onOpened ... is reward ad ..." + rewardAd);
            if (rewardAd) {
                onRewardedVideoShown(mMediator, ad);
            } else {
                onInterstitialShown(mMediator, ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onRequestFilled ... is reward ad ..." + rewardAd);
            // Caching comes before the loaded callback, so code that reacts to the load can
            // already find the ad through isAdReadyToShow or the show methods.
            mediator.cacheInterstitial(ad);
            if (rewardAd) {
                onRewardedVideoLoaded(mMediator, ad);
            } else {
                onInterstitialLoaded(mMediator, ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            ChocolateLogger.d(LOG_TAG, "AdColony ad onRequestNotFilled ... is reward ad ..." + rewardAd);
            if (rewardAd) {
                // No-fill carries no ad object, so the zone is passed with code 0 and no message.
                onRewardedVideoFailed(mMediator, zone, 0, null);
            } else {
                onInterstitialFailed(mMediator, zone, 0, null);
            }
        }

        @Override
        public void onReward(AdColonyReward adColonyReward) {
            ChocolateLogger.d(LOG_TAG, "Reward for zone id is..." + adColonyReward.getZoneID()
                    + "...Amount is..." + adColonyReward.getRewardAmount()
                    + "...name of reward..." + adColonyReward.getRewardName());
            // The reward listener is registered globally, so a listener built for a plain
            // interstitial ignores rewards.
            if (rewardAd) {
                onRewardedVideoCompleted(mMediator, adColonyReward);
            }
        }
    }
}
