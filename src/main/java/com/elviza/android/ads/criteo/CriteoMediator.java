/*
 * Bridges the Criteo SDK into the shared Mediator contract for banner, interstitial and
 * rewarded-video partners. init registers the ad units once per process, and later bid requests go
 * through Criteo.getInstance(). Each received bid sets the partner's yield from the bid price and
 * is kept in Cache for one hour. For interstitials and rewarded video the key is the partner type;
 * for banners it is the ad size's string. The show and render methods then take the cached bid,
 * remove it from the cache and load it into a Criteo view. Loading must come before showing,
 * because showing without a cached bid only logs an error. The rewardVideo flag chooses the
 * reward-video listener or the interstitial listener for every event.
 */
package com.elviza.android.ads.criteo;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.criteo.publisher.Bid;
import com.criteo.publisher.BidResponseListener;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.ElviZaAds;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initialized - makes sure the Criteo SDK is initialized only once.
 * <p>
 * rewardVideo - used to determine if the partner type is a reward video as the experience
 * differs for interstitial and reward video.
 **/
public class CriteoMediator extends Mediator {

    private final static String TAG = "CriteoMediator";

    /**
     * The flag is static, so the first init call from any instance registers the ad units for all
     * partners, and later calls return at once.
     */
    private static boolean initialized = false;

    private boolean rewardVideo;

    public CriteoMediator(@NonNull Partner partner, Context appContext) {
        super(partner, appContext);
        ChocolateLogger.d(TAG, "CriteoMediator " + partner.getType());

        // This requires an exact match, whereas other checks use contains: the type "rewardvideo"
        // sets the flag, but "interstitial" or a longer string containing "rewardvideo" does not.
        if (partner.getType() != null && partner.getType().equals("rewardvideo"))
            rewardVideo = true;
    }

    /**
     * Populates the Ad Units for Criteo then calls init to start the SDK.
     *
     * @param context  - context used to get the application
     * @param partners - partner objects to get the ad information
     */
    @Override
    public void init(Context context, List<Partner> partners) {
        if (initialized) return;
        // The flag is set before the SDK call, so if the Criteo builder throws, later calls do not
        // try to initialize again.
        initialized = true;
        String accountId = null;
        Map<String, AdUnit> elements = new HashMap<>(8);
        for (Partner p : partners) {
            // The account id comes from the first partner that has a non-empty one; partners later
            // in the list cannot override it.
            if (accountId == null && !TextUtils.isEmpty(p.getAccountId())) {
                accountId = p.getAccountId();
            }
            // The key joins the type, the zone and the size's string form, so one zone listed at
            // two sizes gives two ad units, while an exact repeat is skipped.
            String key = p.getType() + p.getZoneId() + p.getImpliedSize();
            if (elements.containsKey(key)) {
                ChocolateLogger.i(TAG, "init. skip duplicate."
                        + " zoneId: " + p.getZoneId()
                        + " type: " + p.getType()
                        + " accountId: " + accountId
                        + " size: " + p.getImpliedSize());
                continue;
            }
            ChocolateLogger.i(TAG, "init."
                    + " zoneId: " + p.getZoneId()
                    + " type: " + p.getType()
                    + " accountId: " + accountId
                    + " size: " + p.getImpliedSize());
            // Each partner's type must be non-null here. Types matching none of the three branches
            // register no ad unit, and preroll is registered as a fixed 300x250 banner.
            if (p.getType().contains("banner")) {
                elements.put(key, new BannerAdUnit(p.getZoneId(), new AdSize(p.getImpliedSize().getWidth(), p.getImpliedSize().getHeight())));
            } else if (p.getType().contains("rewardvideo") || p.getType().contains("interstitial")) {
                elements.put(key, new InterstitialAdUnit(p.getZoneId()));
            } else if (p.getType().contains("preroll")) {
                elements.put(key, new BannerAdUnit(p.getZoneId(), new AdSize(300, 250)));
            }
        }
        List<AdUnit> adUnits = new ArrayList<>(elements.values());
        try {
            ChocolateLogger.i(TAG, "attempt init. "
                    + " accountId: " + accountId
                    + " adUnits: " + adUnits);
            // The application context is cast to Application because that is what the Criteo
            // builder takes; debug logs follow the SDK's test mode.
            new Criteo
                    .Builder((Application) context.getApplicationContext(), accountId)
                    .adUnits(adUnits)
                    .debugLogsEnabled(ElviZaAds.isTestModeEnabled())
                    .init();
            ChocolateLogger.w(TAG, "init success."
                    + " accountId: " + accountId
                    + " adUnits: " + adUnits);
        } catch (Throwable throwable) {
            ChocolateLogger.e(TAG, "init failed."
                    + " accountId: " + accountId
                    + " adUnits: " + adUnits, throwable);
        }
    }

    /**
     * Returning an empty string lets callers use contains without a null check; an empty string
     * matches neither "interstitial" nor "rewardvideo".
     */
    private String getPartnerTypeOrEmpty() {
        if (mPartner == null || mPartner.getType() == null) return "";
        return mPartner.getType();
    }

    @Override
    public boolean isBannerSupported() {
        // only 300x250, 320x50 and 728x90 banners are supported
        return (mAdSize.getWidth() == 300 && mAdSize.getHeight() == 250)
                || (mAdSize.getWidth() == 320 && mAdSize.getHeight() == 50)
                || (mAdSize.getWidth() == 728 && mAdSize.getHeight() == 90);
    }

    @Override
    public boolean isAdReadyToShow() {
        if (getPartnerTypeOrEmpty().contains("interstitial") || getPartnerTypeOrEmpty().contains("rewardvideo")) {
            // For full-screen types, being ready simply means a bid is cached under the partner
            // name, type and placement; the bid's expiry is left to Cache.
            return Cache.getAdObject(mPartner.getPartnerName(), mPartner.getType(), mPlacement) != null;
        } else {
            return super.isAdReadyToShow();
        }
    }

    @Override
    public boolean isGDPRReady() {
        return true;
    }

    @Override
    public int minSDKIntVersion() {
        return Build.VERSION_CODES.KITKAT;
    }

    /**
     * loadInterstitialAd - gets an interstitial or reward video bid from the cache
     * or via a new Criteo bid request.
     * Notifies the listener of the ad loaded, or of the failure if no bid is received.
     */
    @Override
    public void loadInterstitialAd() {

        // A cached bid is reused without a network request, and the same loaded event fires as for
        // a fresh bid.
        Bid bid = (Bid) Cache.getAdObject(mPartner.getPartnerName(), mPartner.getType(), mPlacement);
        if (bid != null) {
            ChocolateLogger.i(TAG, "bid found in cache. "
                    + mPartner.getType() + " zoneId:  " + mPartner.getZoneId() + " bidPrice: " + bid.getPrice());
            // The yield is the bid price cast to float and is recorded before the listener is
            // told, so listeners see the updated yield.
            mPartner.setYield((float) bid.getPrice(), mPartner.getPartnerName());
            if (rewardVideo) {
                mMediationRewardVideoListener.onRewardedVideoLoaded(this, bid);
            } else {
                mInterstitialListener.onInterstitialLoaded(this, bid);
            }
            return;
        }

        ChocolateLogger.i(TAG, "Requesting bid. " + mPartner.getType() + " zoneId: " + mPartner.getZoneId());
        BidResponseListener bidListener = new BidResponseListener() {
            @Override
            public void onResponse(Bid bid) {
                // A null bid means no fill and is reported with code 0 and no message, on the
                // reward-video or the interstitial listener as the flag selects.
                if (bid == null) {
                    ChocolateLogger.i(TAG, "bid no-fill: " + mPartner.getType()
                            + " zoneId: " + mPartner.getZoneId());
                    if (rewardVideo) {
                        mMediationRewardVideoListener.onRewardedVideoFailed(CriteoMediator.this, null, 0, null);
                    } else mInterstitialListener.onInterstitialFailed(CriteoMediator.this, null, 0, null);
                } else {
                    ChocolateLogger.i(TAG, "bid received.  " + mPartner.getType() + " zoneId:  " + mPartner.getZoneId() + " bidPrice: " + bid.getPrice());
                    mPartner.setYield((float) bid.getPrice(), mPartner.getPartnerName());
                    // The TTL of 3600000 milliseconds is one hour. showInterstitialAd later takes
                    // this entry from the cache under the same type key.
                    Cache.putAdObject(mPartner.getPartnerName(), mPartner.getType(), mPlacement, bid, 3600000L);
                    if (rewardVideo) {
                        mMediationRewardVideoListener.onRewardedVideoLoaded(CriteoMediator.this, bid);
                    } else {
                        mInterstitialListener.onInterstitialLoaded(CriteoMediator.this, bid);
                    }
                }
            }
        };
        // Rewarded and interstitial partners both request their bid with an InterstitialAdUnit for
        // the partner's zone.
        Criteo.getInstance().loadBid(new InterstitialAdUnit(mPartner.getZoneId()), bidListener);
    }

    @Override
    public void loadRewardedAd() {
        // Rewarded video shares the interstitial load path, and rewardVideo decides which listener
        // receives the result.
        loadInterstitialAd();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void clear() {
    }

    /**
     * renderNativeAdView -
     * Retrieves a bid from the cache that should have been saved from the onResponse
     * of the call for bid. Pass that to the BannerAdView to load it.
     *
     * @return criteoBannerAdView, or null if no bid is cached.
     */
    @Override
    public View renderNativeAdView() {
        // The banner bid is looked up under the ad size's string, the same key that showBannerAd
        // stores under, so showBannerAd must have succeeded first.
        Bid bid = (Bid) Cache.getAdObject(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
        if (bid == null) {
            ChocolateLogger.e(TAG, "renderNativeAdView. "
                    + " bid not found in cache. "
                    + " zoneId:  " + mPartner.getZoneId()
                    + " adSize: " + mAdSize);
            return null;
        }

        CriteoBannerView criteoBannerAdView =
                new CriteoBannerView(mContext, new BannerAdUnit(mPartner.getZoneId(), new AdSize(mAdSize.getWidth(), mAdSize.getHeight())));
        criteoBannerAdView.setCriteoBannerAdListener(new CriteoBannerAdListener() {
            @Override
            public void onAdReceived(@NonNull CriteoBannerView view) {
                ChocolateLogger.i(TAG, "renderNativeAdView. "
                        + "onAdReceived. "
                        + "zoneId:  " + mPartner.getZoneId()
                        + " adSize: " + mAdSize
                        + " bidPrice: " + bid.getPrice());
            }
            @Override
            public void onAdFailedToReceive(@NonNull CriteoErrorCode error) {
                ChocolateLogger.e(TAG, "renderNativeAdView. "
                        + "onAdFailedToReceive. "
                        + "zoneId:  " + mPartner.getZoneId()
                        + " adSize: " + mAdSize
                        + " bidPrice: " + bid.getPrice()
                        + " error: " + error);
            }
            @Override
            public void onAdClicked() {
                ChocolateLogger.i(TAG, "renderNativeAdView. "
                        + "onAdClicked. "
                        + "zoneId:  " + mPartner.getZoneId()
                        + " adSize: " + mAdSize
                        + " bidPrice: " + bid.getPrice());
                // Only clicks reach the banner listener; received and failed events are just
                // logged.
                mBannerListener.onBannerAdClicked(CriteoMediator.this, null);
            }
        });

        // The bid is removed before it is loaded, so each cached banner bid is rendered at most
        // once.
        Cache.removeAdObject(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
        criteoBannerAdView.loadAd(bid);
        return criteoBannerAdView;
    }

    @Override
    public void showPushdownAd() {
    }

    /**
     * showBannerAd - gets a bid for a banner from the cache or via a new ad request.
     * If a bid is returned, it notifies the banner listener of ad loaded.
     * If a bid is not returned, it notifies the banner listener of ad failed.
     */
    @Override
    public void showBannerAd() {

        // Despite its name, this method only fetches and caches a bid and reports it loaded; the
        // view itself is created later by renderNativeAdView.
        Bid bid = (Bid) Cache.getAdObject(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
        if (bid != null) {
            ChocolateLogger.i(TAG, "bid found in cache. "
                    + " zoneId:  " + mPartner.getZoneId()
                    + " adSize: " + mAdSize
                    + " bidPrice: " + bid.getPrice());
            mPartner.setYield((float) bid.getPrice(), mPartner.getPartnerName());
            mBannerListener.onBannerAdLoaded(this, bid);
            return;
        }

        BidResponseListener bidListener = new BidResponseListener() {
            @Override
            public void onResponse(final Bid bid) {
                if (bid == null) {
                    // A missing bid is reported to the banner listener with code 0 and no message,
                    // and nothing is cached.
                    mBannerListener.onBannerAdFailed(CriteoMediator.this, null, 0, null);
                } else {
                    ChocolateLogger.i(TAG, "onResponse (bid received). "
                            + " zoneId:  " + mPartner.getZoneId()
                            + " adSize: " + mAdSize
                            + " bidPrice: " + bid.getPrice());
                    mPartner.setYield((float) bid.getPrice(), mPartner.getPartnerName());
                    Cache.putAdObject(mPartner.getPartnerName(), mAdSize.toString(), mPlacement, bid, 3600000L);
                    mBannerListener.onBannerAdLoaded(CriteoMediator.this, bid);
                }
            }
        };
        ChocolateLogger.d(TAG, "Fetching banner ad. "
                + " zoneId:  " + mPartner.getZoneId()
                + " adSize: " + mAdSize);
        // The requested banner unit uses the current mAdSize, which isBannerSupported limits to
        // three sizes.
        BannerAdUnit bannerAdUnit = new BannerAdUnit(mPartner.getZoneId(), new AdSize(mAdSize.getWidth(), mAdSize.getHeight()));
        Criteo.getInstance().loadBid(bannerAdUnit, bidListener);
    }


    @Override
    public void showInterstitialAd() {

        // The method depends on a prior load having cached a bid under the partner type.
        final Bid bid = (Bid) Cache.getAdObject(mPartner.getPartnerName(), mPartner.getType(), mPlacement);
        if (bid == null) {
            ChocolateLogger.e(TAG, "show " + mPartner.getType()
                    + ". Bid not found in cache. "
                    + " zoneId:  " + mPartner.getZoneId());
            // Without a bid, the method returns and no listener is notified.
            return;
        }
        ChocolateLogger.i(TAG, "show " + mPartner.getType()
                + ". "
                + " zoneId:  " + mPartner.getZoneId()
                + " bidPrice: " + bid.getPrice());


        final CriteoInterstitial criteoInterstitial =
                new CriteoInterstitial(new InterstitialAdUnit(mPartner.getZoneId()));

        // The bid leaves the cache before loading, so a second show call finds nothing whether
        // this load succeeds or fails.
        Cache.removeAdObject(mPartner.getPartnerName(), mPartner.getType(), mPlacement);
        criteoInterstitial.setCriteoInterstitialAdListener(new CriteoInterstitialAdListener() {
            @Override
            public void onAdReceived(@NonNull CriteoInterstitial criteoInterstitialNew) {
                ChocolateLogger.i(TAG, "onAdReceived: " + mPartner.getType()
                        + " zoneId: " + mPartner.getZoneId());
                // The interstitial is shown as soon as the bid's creative arrives, so load and
                // display happen in one step.
                criteoInterstitialNew.show();
            }

            @Override
            public void onAdFailedToReceive(@NonNull CriteoErrorCode criteoErrorCode) {
                // The bid is already out of the cache, so the failure is reported as a show
                // failure with code 3.
                ChocolateLogger.e(TAG, "onAdFailedToReceive (but had bid!)"
                        + mPartner.getType()
                                + " zoneId: " + mPartner.getZoneId()
                        + " error: " + criteoErrorCode
                        + " bid: " + bid);
                if (rewardVideo) {
                    mMediationRewardVideoListener.onRewardedVideoShownError(CriteoMediator.this, null, 3);
                } else mInterstitialListener.onInterstitialFailed(CriteoMediator.this, null, 3, null);
            }

            @Override
            public void onAdClosed() {
                ChocolateLogger.i(TAG, "onAdClosed (dismissed): " + mPartner.getType()
                        + " zoneId: " + mPartner.getZoneId());
                // For rewarded video, any close counts as completion and is reported before the
                // dismissal, whatever part of the ad was watched.
                if (rewardVideo) {
                    mMediationRewardVideoListener.onRewardedVideoCompleted(CriteoMediator.this, null);
                    mMediationRewardVideoListener.onRewardedVideoDismissed(CriteoMediator.this, null);
                } else {
                    mInterstitialListener.onInterstitialDismissed(CriteoMediator.this, null);
                }
            }

            @Override
            public void onAdOpened() {
                ChocolateLogger.i(TAG, "onAdOpened (shown): " + mPartner.getType()
                        + " zoneId: " + mPartner.getZoneId());
                if (rewardVideo) {
                    mMediationRewardVideoListener.onRewardedVideoShown(CriteoMediator.this, null);
                } else {
                    mInterstitialListener.onInterstitialShown(CriteoMediator.this, null);
                }
            }

            @Override
            public void onAdClicked() {
                ChocolateLogger.i(TAG, "onAdClicked: "
                        + mPartner.getType()
                        + " zoneId: " + mPartner.getZoneId());
                // Clicks are forwarded only for interstitials; for rewarded video they are just
                // logged.
                if (!rewardVideo) {
                    mInterstitialListener.onInterstitialClicked(CriteoMediator.this, null);
                }
            }
        });
        criteoInterstitial.loadAd(bid);
    }

    @Override
    public void showRewardedAd() {
        // Rewarded video reuses the interstitial display, and rewardVideo routes the events.
        showInterstitialAd();
    }

}
