/*
 * Turns Tapjoy connect, placement, video and currency callbacks into calls on the attached
 * Mediator's interstitial or rewarded-video listener, chosen by the rewardVideo flag fixed at
 * construction. The mediator may be null, as when a placement is prefetched before any ad request.
 * In that case connect, dismiss and video callbacks return early, while request outcomes call the
 * overridable onMediatorMissing hook. setMediator attaches a mediator later, so a prefetched
 * placement's listener starts forwarding once a load request picks it up. Currency callbacks and
 * the ready, show, purchase and reward-request callbacks only log.
 */
package com.elviza.android.ads.tapjoy;

import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.Mediator;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

/**
 * Listener shared by rewarded video and interstitial placements.
 */
public class TapjoyListener implements TJConnectListener, TJPlacementListener, TJPlacementVideoListener,
        TJEarnedCurrencyListener, TJGetCurrencyBalanceListener {

    private static final String LOG_TAG = "TapjoyMediator";
    /**
     * True for rewarded video, false for interstitial.
     */
    private boolean rewardVideo;
    /**
     * Null until a load request attaches one; it is read on each callback, so the latest
     * setMediator call decides where events go.
     */
    private Mediator mediator;

    /**
     * mediator may be null here; TapjoyMediator passes null when it prefetches placements during
     * init.
     */
    public TapjoyListener(Mediator mediator, boolean rewardVideo) {
        this.rewardVideo = rewardVideo;
        this.mediator = mediator;
    }

    /**
     * Called when a request finishes and no mediator is attached.
     */
    public void onMediatorMissing() {
        // no-op by default.
    }

    /**
     * Called by TapjoyMediator when it reuses a cached placement, so that placement's later
     * callbacks reach the new mediator.
     */
    public void setMediator(Mediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onConnectFailure() {
        ChocolateLogger.e(LOG_TAG, "onConnectFailure. mediator: " + this.mediator);
        // we're asynchronous here..so there's times when we get event when the ad aged-out or something
        // and mediator reference is missing.
        if (mediator == null) {
            return;
        }
        // Connect failures pass no placement, code 3 and ERROR_CONNECT_FAILED.
        if (rewardVideo) {
            mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, null, 3, TapjoyMediator.ERROR_CONNECT_FAILED);
        } else {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, 3, TapjoyMediator.ERROR_CONNECT_FAILED);
        }
    }

    @Override
    public void onConnectSuccess() {
        ChocolateLogger.d(LOG_TAG, "onConnectSuccess. mediator: " + this.mediator);
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        ChocolateLogger.d(LOG_TAG, "onContentDismiss. placement: " + placement.getName() + " mediator: " + this.mediator);
        if (mediator == null) {
            return;
        }
        if (rewardVideo) {
            mediator.mMediationRewardVideoListener.onRewardedVideoDismissed(mediator, placement);
        } else {
            mediator.mInterstitialListener.onInterstitialDismissed(mediator, placement);
        }
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        // Readiness is reported from onRequestSuccess, so this callback only logs.
        ChocolateLogger.d(LOG_TAG, "onContentReady.  placement: " + placement.getName() + " mediator: " + this.mediator);
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        ChocolateLogger.d(LOG_TAG, "onContentShow. placement: " + placement.getName() + " mediator: " + this.mediator);
    }

    @Override
    public void onEarnedCurrency(String currencyName, int amount) {
        ChocolateLogger.d(LOG_TAG, "onEarnedCurrency " + amount + " " + currencyName + " mediator: " + this.mediator);
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        ChocolateLogger.d(LOG_TAG, "onGetCurrencyBalanceResponse. " + balance + " " + currencyName + " mediator: " + this.mediator);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        ChocolateLogger.d(LOG_TAG, "onGetCurrencyBalanceResponseFailure. " + error + " mediator: " + this.mediator);
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        // no need to implement
        ChocolateLogger.d(LOG_TAG, "onPurchaseRequest. mediator: " + this.mediator);
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        ChocolateLogger.d(LOG_TAG, "onRequestFailure. placement: "
                + placement.getName()
                + " failed with error: " + error.message
                +"...error code..." + error.code + " mediator: " + this.mediator);
        // Unlike the connect and video callbacks, request outcomes call onMediatorMissing, which
        // TapjoyMediator.init overrides to chain the interstitial prefetch after the reward
        // prefetch.
        if (mediator == null) {
            // we're asynchronous here..so there's times when we get event when the ad aged-out or something
            // and mediator reference is missing.
            onMediatorMissing();
            return;
        }
        if (rewardVideo) {
            // The SDK error code is turned into a string to serve as the failure reason.
            mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, placement, 0, "" + error.code);
        } else {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, 0, "" + error.code);
        }
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        ChocolateLogger.d(LOG_TAG, "onRequestSuccess.  isContentAvailable: " + placement.isContentAvailable()
                + " placement: " + placement.getName() + " mediator: " + this.mediator);
        // Prefetch requests end here; the placement stays in TapjoyMediator's cache for a later
        // load to pick up.
        if (mediator == null) {
            onMediatorMissing();
            return;
        }
        // A successful request can still have no content. That case is reported as a failure with
        // ERROR_NOT_READY, so the listeners see loaded only when content exists.
        if (placement.isContentAvailable()) {
            if (rewardVideo) {
                mediator.mMediationRewardVideoListener.onRewardedVideoLoaded(mediator, placement);
            } else {
                mediator.mInterstitialListener.onInterstitialLoaded(mediator, placement);
            }
        } else {
            if (rewardVideo) {
                mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, placement, 0, TapjoyMediator.ERROR_NOT_READY);
            } else {
                mediator.mInterstitialListener.onInterstitialFailed(mediator, placement, 0, TapjoyMediator.ERROR_NOT_READY);
            }
        }
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String productId, int quantity) {
        // no need to implement
        ChocolateLogger.d(LOG_TAG, "onRewardRequest ... mediator: " + this.mediator);
    }

    @Override
    public void onVideoComplete(TJPlacement placement) {
        ChocolateLogger.d(LOG_TAG, "onVideoComplete: " + placement.getName() + " mediator: " + this.mediator);
        if (mediator == null) {
            return;
        }
        // Only rewarded videos report completion; for an interstitial nothing is forwarded here.
        if (rewardVideo) {
            // no reward amount or title available, so pass in null.
            Tapjoy.getCurrencyBalance(this);
            // The balance request answers through onGetCurrencyBalanceResponse, which only logs,
            // so completion is reported at once with a null reward.
            mediator.mMediationRewardVideoListener.onRewardedVideoCompleted(mediator, null);
        }
        // The session ends for both ad kinds once a video completes.
        Tapjoy.endSession();
    }

    @Override
    public void onVideoError(TJPlacement placement, String message) {
        ChocolateLogger.d(LOG_TAG, "onVideoError: " + message + " for " + placement.getName() + " mediator: " + this.mediator);
        if (mediator == null) {
            return;
        }
        if (rewardVideo) {
            // Rewarded video reports a show error with code 6; an interstitial reports a failure
            // with code 6 and ERROR_VIDEO.
            mediator.mMediationRewardVideoListener.onRewardedVideoShownError(mediator, null, 6);
        } else {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, 6, TapjoyMediator.ERROR_VIDEO);
        }
    }

    @Override
    public void onVideoStart(TJPlacement placement) {
        ChocolateLogger.d(LOG_TAG, "onVideoStart: " + placement.getName() + " mediator: " + this.mediator);
        if (mediator == null) {
            return;
        }
        if (rewardVideo) {
            mediator.mMediationRewardVideoListener.onRewardedVideoShown(mediator, placement);
        } else {
            mediator.mInterstitialListener.onInterstitialShown(mediator, placement);
        }
    }
}
