/*
 * Adapts AppLovin's incentivized interstitials to the Mediator calling order. loadRewardedAd ranks
 * the waterfall, then retryRewardedAd builds a fresh interstitial and listener for the current
 * zone on each call. storeRewardedAd is the listener's way back: it keeps the ad, interstitial and
 * listener in fields that showRewardedAd consumes once. Pause, resume and clear are empty.
 */
package com.elviza.android.ads.applovin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import java.util.Collections;
import java.util.List;

/**
 * AppLovin serves rewarded video only: the other ad types do nothing. A load preloads an
 * incentivized interstitial for the current partner's zone; ApplovinRewardAdListener stores the ad
 * here when it arrives, or moves down the waterfall when it does not.
 */
public class AppLovinMediator extends Mediator {

    private static final String TAG = "AppLovinMediator";

    private AppLovinAd rewardedAd;
    private AppLovinIncentivizedInterstitial incentivizedAd;
    private ApplovinRewardAdListener rewardedAdListener;

    public AppLovinMediator(@NonNull Partner partner, Context context) {
        super(partner, context);
    }

    @Override
    public void init(Context context, List<Partner> partners) {
        // Only the SDK is initialized; the partner list plays no part here.
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public boolean isAdReadyToShow() {
        // True from storeRewardedAd until the next showRewardedAd clears it.
        return rewardedAd != null;
    }

    /**
     * Starts the waterfall: the current partner joins the related partners, the highest ranked
     * one is loaded and the rest stay as fallbacks. startTime is reset only here.
     */
    @Override
    public void loadRewardedAd() {
        startTime = System.currentTimeMillis();
        getRelatedPartners().add(mPartner);
        // Float.compare(second, first) ranks higher yields first, and ties keep their order
        // because the sort is stable.
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);
        // Example: a current yield of 0.5 with fallbacks 1.2 and 0.8 sorts to 1.2, 0.8, 0.5. The
        // 1.2 partner becomes mPartner, and 0.8 and 0.5 remain as fallbacks.
        mPartner = getRelatedPartners().removeFirst();
        retryRewardedAd();
    }

    /**
     * Preloads an incentivized interstitial for the current partner's zone.
     */
    public void retryRewardedAd() {
        ChocolateLogger.i(TAG, "loadRewardedAd. zoneId: " + mPartner.getZoneId() + " placement: " + mPlacement);
        AppLovinIncentivizedInterstitial ad =
                AppLovinIncentivizedInterstitial.create(mPartner.getZoneId(), AppLovinSdk.getInstance(mContext));
        // The listener gets the zone, placement and interstitial so it can hand them back to
        // storeRewardedAd with the ad.
        ApplovinRewardAdListener listener = new ApplovinRewardAdListener(this, mPartner, mMediationRewardVideoListener);
        listener.setZoneId(mPartner.getZoneId());
        listener.setPlacement(mPlacement);
        listener.setIncentivizedAd(ad);
        ad.preload(listener);
    }

    /**
     * Keeps a loaded ad, with the interstitial and the listener that show it.
     */
    public void storeRewardedAd(AppLovinAd ad, AppLovinIncentivizedInterstitial incentivizedAd,
                                ApplovinRewardAdListener listener, String placement, String zoneId) {
        ChocolateLogger.i(TAG, "storeRewardedAd. zoneId: " + zoneId + " placement: " + placement);
        this.rewardedAd = ad;
        this.incentivizedAd = incentivizedAd;
        // A new store replaces any ad kept before.
        this.rewardedAdListener = listener;
    }

    /**
     * Shows the stored ad once; with none stored, the listener hears a shown error (3).
     */
    @Override
    public void showRewardedAd() {
        if (rewardedAd == null) {
            ChocolateLogger.e(TAG, "showRewardedAd. no ad stored. zoneId: " + mPartner.getZoneId());
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShownError(this, null, 3);
            }
            return;
        }
        AppLovinAd ad = rewardedAd;
        // Cleared before showing, so a second show without a new load takes the error path instead
        // of reusing the ad.
        rewardedAd = null;
        // The one stored listener fills all four listener slots that the SDK's show takes.
        incentivizedAd.show(ad, mContext, rewardedAdListener, rewardedAdListener, rewardedAdListener, rewardedAdListener);
    }

    /**
     * Returns null for no fill, otherwise the code in decimal, e.g. -1009 gives "-1009".
     */
    public static String getErrorMessage(int errorCode) {
        String description;
        switch (errorCode) {
            case 204:
                description = null;
                break;
            default:
                description = errorCode + "";
        }
        return description;
    }

    /**
     * Ad types not served here are no-ops, so callers get no callback at all for them.
     */
    @Override
    public void loadInterstitialAd() {
    }

    @Override
    public void showInterstitialAd() {
    }

    @Override
    public void showBannerAd() {
    }

    @Override
    public void showPushdownAd() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
