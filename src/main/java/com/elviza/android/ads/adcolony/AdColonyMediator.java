/*
 * Runs AdColony as one mediated ad partner: it configures the SDK, loads and shows interstitial
 * and rewarded ads, and loads banner views. Full-screen ads are kept in a static map keyed by
 * partner type, which is filled from AdColonyInterstitialAdListener when a request fills and is
 * emptied for that type once the ad is shown. A load must come before a show, because the load
 * creates the adListener that the show methods use to report failures. Banners are kept in the
 * shared Cache, keyed by partner name, size and placement, and are reused only for the same
 * context.
 */
package com.elviza.android.ads.adcolony;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyZone;
import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AdColonyMediator extends Mediator {
    private static final String LOG_TAG = "AdColonyMediator";
    /**
     * Static, so every mediator instance shares it and a full-screen ad loaded by one instance can
     * be shown by another with the same partner type. Hashtable rejects null keys and values.
     */
    private static final Map<String, AdColonyInterstitial> interstitialCache = new Hashtable<>();
    /**
     * Replaced on each load; the show methods report failures through whichever listener the
     * latest load created.
     */
    private AdColonyInterstitialAdListener adListener;

    public AdColonyMediator(final Partner partner, final Context context) {
        super(partner, context);
    }

    @Override
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void init(Context context, List<Partner> mediatedPartners) {
        // The app id comes from the first partner's ad unit id, and every partner adds its zone
        // id, duplicates included. For partners (A, z1) and (B, z2) this yields appId A and zones
        // [z1, z2]. An empty list leaves appId null and the zone array empty.
        List<String> zoneIds = new ArrayList<>(mediatedPartners.size());
        String appId = null;
        for (Partner partner : mediatedPartners) {
            if (appId == null) {
                appId = partner.getAdUnitId();
            }
            zoneIds.add(partner.getZoneId());
        }
        String[] initArray = new String[zoneIds.size()];
        zoneIds.toArray(initArray);
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setTestModeEnabled(isTestModeEnabled());
        ChocolateLogger.i(LOG_TAG, "init.  appId: " + appId + " zoneIds: " + zoneIds);
        // Configures with the application context taken from mContext, not from the context
        // argument.
        AdColony.configure((Application) mContext.getApplicationContext(),
                appOptions, appId, initArray);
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

    @Override
    public boolean isAdReadyToShow() {
        // A cached ad counts as ready only while it has not expired; with nothing cached the base
        // class decides.
        AdColonyInterstitial ad = interstitialCache.get(mPartner.getType());
        if (ad != null) {
            return !ad.isExpired();
        } else {
            return super.isAdReadyToShow();
        }
    }

    @Override
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void loadInterstitialAd() {
        adListener = new AdColonyInterstitialAdListener(this, mPartner, mInterstitialListener);
        requestFullScreenAd(false);
    }

    @Override
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void loadRewardedAd() {
        ChocolateLogger.d(LOG_TAG, "load Rewarded Ad..");
        adListener = new AdColonyInterstitialAdListener(this, mPartner, mMediationRewardVideoListener);
        requestFullScreenAd(true);
    }

    @Override
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void showBannerAd() {
        ChocolateLogger.i(LOG_TAG, "loading banner ad." + " zoneId: " + mPartner.getZoneId() + " " + mAdSize);
        AdColonyAdViewListener adColonyAdViewListener = new AdColonyAdViewListener() {
            @Override
            public void onClicked(AdColonyAdView ad) {
                ChocolateLogger.i(LOG_TAG, "onClicked");
                mBannerListener.onBannerAdClicked(AdColonyMediator.this, null);
            }

            @Override
            public void onClosed(AdColonyAdView ad) {
                ChocolateLogger.i(LOG_TAG, "onClosed");
            }

            @Override
            public void onLeftApplication(AdColonyAdView ad) {
                ChocolateLogger.i(LOG_TAG, "onLeftApplication");
            }

            @Override
            public void onOpened(AdColonyAdView ad) {
                ChocolateLogger.i(LOG_TAG, "onOpened");
            }

            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                ChocolateLogger.i(LOG_TAG, "onRequestFilled " + mAdSize);
                // Each filled banner is stored, so a later showBannerAd with the same partner,
                // size and placement can reuse it without a new request.
                Cache.putView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement, ad);
                mBannerListener.onBannerAdLoaded(AdColonyMediator.this, ad);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                ChocolateLogger.i(LOG_TAG, "onRequestNotFilled " + mAdSize + " zone: " + (zone != null ? zone.getZoneID() : ""));
                mBannerListener.onBannerAdFailed(AdColonyMediator.this, null, 0, null);
            }
        };
        try {
            View view = Cache.getView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
            if (view != null) {
                // Only a view created under the same context is reused; otherwise it is dropped
                // from the cache and a fresh view is requested below.
                if (view.getContext() != null && view.getContext().equals(mContext)) {
                    ChocolateLogger.i(LOG_TAG, "Found banner view in cache: " + view + " " + mAdSize);
                    AdColonyAdView adView = (AdColonyAdView) view;
                    // Points the reused view's events at the new listener, so clicks reach the
                    // current mBannerListener.
                    adView.setListener(adColonyAdViewListener);
                    mBannerListener.onBannerAdLoaded(AdColonyMediator.this, adView);
                    return;
                } else {
                    ChocolateLogger.w(LOG_TAG, "Found banner view in cache, but different original context." +
                            "  view context: " + view.getContext() + " current: " + mContext + " " + mAdSize);
                    Cache.removeView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
                }
            }
        } catch (Throwable t) {
            // A failed cache lookup is only logged; control falls through to a fresh request.
            ChocolateLogger.e(LOG_TAG, "cached native ad failed: " + t);
        }
        AdColony.requestAdView(mPartner.getZoneId(), adColonyAdViewListener, getAdViewSize());
    }

    @Override
    public void showInterstitialAd() {
        AdColonyInterstitial ad = interstitialCache.get(mPartner.getType());
        ChocolateLogger.w(LOG_TAG, "showInterstitialAd: " + ad + "  is expired: " +
                (ad == null || ad.isExpired()));
        if (ad != null) {
            if (ad.isExpired()) {
                // Failure codes: 11 when the cached ad has expired, 3 when nothing is cached.
                adListener.onInterstitialFailed(this, ad, 11, null);
            } else {
                ad.show();
                // Removed right after show so the same ad is not shown twice; the next load has to
                // request or find a new one.
                interstitialCache.remove(mPartner.getType());
            }
        } else {
            adListener.onInterstitialFailed(this, null, 3, null);
        }
    }

    @Override
    public void showPushdownAd() {
    }

    @Override
    public void showRewardedAd() {
        ChocolateLogger.d(LOG_TAG, "show Rewarded Ad..");
        AdColonyInterstitial ad = interstitialCache.get(mPartner.getType());
        if (ad != null) {
            if (ad.isExpired()) {
                adListener.onRewardedVideoFailed(this, ad, 11, null);
            } else {
                ad.show();
                interstitialCache.remove(mPartner.getType());
            }
        } else {
            adListener.onRewardedVideoFailed(this, null, 3, null);
        }
    }

    private void requestFullScreenAd(boolean isRewardAd) {
        if (isRewardAd) {
            // Registered before the request, so a reward that comes during the video reaches this
            // listener.
            AdColony.setRewardListener(adListener.interstitialListener);
        }
        AdColonyInterstitial ad = interstitialCache.get(mPartner.getType());
        // A cached, unexpired ad is reused: its listener is swapped to the current one, and
        // onRequestFilled is called directly, so it goes through the same caching and loaded
        // callbacks as a fresh fill.
        if (ad != null && !ad.isExpired()) {
            ChocolateLogger.d(LOG_TAG, "requestFullScreenAd. found reward ad in native cache");
            ad.setListener(adListener.interstitialListener);
            adListener.interstitialListener.onRequestFilled(ad);
        } else {
            AdColony.requestInterstitial(mPartner.getZoneId(), adListener.interstitialListener);
            ChocolateLogger.d(LOG_TAG, "requestFullScreenAd()" +
                    " requesting AdColony" + " type: " + mPartner.getType() +
                    " adUnitId: " + mPartner.getAdUnitId() +
                    " zoneId: " + mPartner.getZoneId());
        }
    }

    @Override
    public boolean isBannerSupported() {
        // Exactly these three sizes are supported; they match the three cases that getAdViewSize
        // maps.
        if (mAdSize.equals(AdSize.BANNER_320_50)) {
            return true;
        } else if (mAdSize.equals(AdSize.MEDIUM_RECTANGLE_300_250)) {
            return true;
        } else if (mAdSize.equals(AdSize.LEADERBOARD_728_90)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isGDPRReady() {
        return true;
    }

    /**
     * Called from the listener when a request fills; it overwrites any ad already cached for this
     * partner type.
     */
    public void cacheInterstitial(AdColonyInterstitial ad) {
        interstitialCache.put(mPartner.getType(), ad);
    }

    private AdColonyAdSize getAdViewSize() {
        if (mAdSize.equals(AdSize.BANNER_320_50)) {
            return AdColonyAdSize.BANNER;
        } else if (mAdSize.equals(AdSize.MEDIUM_RECTANGLE_300_250)) {
            return AdColonyAdSize.MEDIUM_RECTANGLE;
        } else {
            return AdColonyAdSize.LEADERBOARD;
        }
    }
}
