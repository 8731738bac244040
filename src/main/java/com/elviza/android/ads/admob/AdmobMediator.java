/*
 * Adapts the Google Mobile Ads SDK to the Mediator contract for banner, native, interstitial and
 * rewarded ads. Each public load entry point first calls rotatePartners to pick the first partner
 * in comparator order, then sends an SDK request. On a load failure the SDK callback sends a
 * no-fill tracker, pops the next related partner into mPartner and reloads through a static
 * helper, and it reports the failure to the listener only once the list is empty. Loaded
 * interstitial and rewarded ads sit in a static map keyed by partner type and ad unit, and the
 * show methods remove them from it before showing. Banner views and native ad objects go through
 * the shared Cache class instead, and showing needs a prior load and an Activity context.
 */
package com.elviza.android.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.VisibleForTesting;

import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.ElviZaAds;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationNativeAdListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Besides the Mediator overrides, the class exposes static helpers that read or set its
 * per-instance state, or re-run a private load on a given instance.
 */
public class AdmobMediator extends Mediator {

    /**
     * The banner view for the current request. Each loadBannerAd call replaces it, either with a
     * view taken from Cache or with a new AdView, and the banner callbacks pass whatever this
     * field holds at the time they fire.
     */
    private AdView adView;
    private static final String LOG_TAG = "AdmobMediator";

    /**
     * Set on the first banner click so that onBannerAdClicked reaches the listener once. Nothing
     * in this class sets it back except setBannerClicked.
     */
    private boolean bannerClicked;
    /**
     * Guards onRewardedVideoCompleted so that it fires once. Later reward callbacks are ignored
     * while this is true, unless setRewardEarned clears it.
     */
    private boolean rewardEarned;
    /**
     * Built by renderNativeAdView. destroyNative uses it to decide whether there is a rendered
     * native view to tear down.
     */
    private TemplateViewHelper templateHelper;

    /**
     * Screen orientation captured in loadRewardedInstances and used as the last segment of the
     * fullscreen cache key when orientation caching is on. Until that method runs on an instance
     * the field holds 0.
     */
    private int orientation;
    /**
     * Static, so all AdmobMediator instances share one map of loaded fullscreen ads. Hashtable
     * synchronizes each call, so SDK callbacks and show calls on different threads don't corrupt
     * it, but a get followed by a remove is not atomic.
     */
    private static final Map<String, Object> adCache = new Hashtable<>();

    public AdmobMediator(Partner partner, Context context) {
        super(partner, context);

        ChocolateLogger.i(LOG_TAG, "[new instantiation] AdmobMediator(parter, context)");
    }

    @Override
    public boolean isConcurrentRequestAllowed(final String adType) {
        // Returns true for every ad type, so the mediation layer may run overlapping requests
        // through this adapter.
        return true;
    }

    @Override
    public boolean isBannerSupported() {
        // Only three sizes count as supported: 300x250, 320x50 and 728x90. Every other mAdSize
        // value returns false.
        if (mAdSize.equals(com.elviza.android.ads.AdSize.MEDIUM_RECTANGLE_300_250)) {
            return true;
        } else if (mAdSize.equals(com.elviza.android.ads.AdSize.BANNER_320_50)) {
            return true;
        } else if (mAdSize.equals(com.elviza.android.ads.AdSize.LEADERBOARD_728_90)) {
            return true;
        }
        return false;
    }

    @Override
    public void init(Context context, List<Partner> partnerList) {
        try {
           // Consent is set only for users located in the EEA or of unknown location, and only
           // while the status is still UNKNOWN. In that case it is forced to NON_PERSONALIZED, and
           // a status already chosen by the user is left alone.
           if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.UNKNOWN) {
                    ConsentInformation.getInstance(context)
                            .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            }
        }
        catch (Throwable e) {
           // Any Throwable from the consent library is logged and swallowed, so SDK initialization
           // below still runs.
           ChocolateLogger.e(LOG_TAG, "init. failed to set GDPR consent status", e);
        }

        // Runs on every init call, whether or not the consent step succeeded.
        MobileAds.initialize(context);
    }

    @Override
    public void clear() {

    }

    @Override
    public void loadNativeAd() {
        // Rotation must come before the load, because it sets startTime and chooses mPartner,
        // which the load reads for its ad unit id and cache key.
        rotatePartners();
        loadNativeAdInstance();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public AdSize getBannerAdSize() {
        // Maps the mediation size to an SDK size. 300x250 gives MEDIUM_RECTANGLE and 728x90 gives
        // LEADERBOARD. Every other size, including 320x50, gives either an adaptive anchored
        // banner or the fixed BANNER, depending on the global adaptive flag.
        if (mAdSize.equals(com.elviza.android.ads.AdSize.MEDIUM_RECTANGLE_300_250)) {
            return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        } else if (mAdSize.equals(com.elviza.android.ads.AdSize.LEADERBOARD_728_90)) {
            return com.google.android.gms.ads.AdSize.LEADERBOARD;
        }
        else {
            if (ElviZaAds.isShowAdaptiveBannerAdsWhenAvailable()) {
                com.google.android.gms.ads.AdSize adSize = getAdaptiveBannerSize();
                ChocolateLogger.i(LOG_TAG, "getBannerAdSize: " + adSize);
                return adSize;
            }
            else {
                com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;
                ChocolateLogger.i(LOG_TAG, "getBannerAdSize: " + adSize);
                return adSize;
            }
        }
    }

    @Override
    public void showBannerAd() {
        // Rotation sets startTime and picks mPartner before loadBannerAd reads the banner cache
        // and the ad unit.
        rotatePartners();
        loadBannerAd();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void loadInterstitialAd() {
        // Rotation picks the partner whose ad unit and cache key loadInterstitialInstances will
        // use.
        rotatePartners();
        loadInterstitialInstances();
    }

    @Override
    public void showInterstitialAd() {
        // Looks up the ad with the key built from the current mPartner and orientation. A partner
        // switch after the load would therefore miss the ad stored under the earlier key.
        InterstitialAd interstitial = getCachedInterstitial();

        if (interstitial == null) {
            ChocolateLogger.e(LOG_TAG, "show interstitial ad. interstitial ad is null. key: " +
                    buildAdCacheKey());
            if (mInterstitialListener != null) {
                // With no cached ad, the listener gets failure code 1 and nothing is shown.
                mInterstitialListener.onInterstitialFailed(this, null, 1, null);
            }
            return;
        }

        // The ad leaves the shared map before it is shown, so each loaded interstitial is handed
        // out once. This also happens on the non-Activity path below, where the ad is dropped
        // without being shown.
        adCache.remove(buildAdCacheKey());

        if (mContext instanceof Activity) {
            // The callback must be set before show so that the shown and dismissed events reach
            // the listener.
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    ChocolateLogger.i(LOG_TAG, "loadInterstitialAd onAdDismissedFullScreenContent()");
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialDismissed(AdmobMediator.this, interstitial);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    ChocolateLogger.i(LOG_TAG, "show interstitial ad. onAdFailedToShowFullScreenContent. " +
                            "adError: " + adError);
                    if (mInterstitialListener != null) {
                        // A failure to show is reported as a dismissal with a null ad, not as a
                        // load failure.
                        mInterstitialListener.onInterstitialDismissed(AdmobMediator.this, null);
                    }
                }

                @Override
                public void onAdImpression() {
                    ChocolateLogger.i(LOG_TAG, "show interstitial ad. onAdImpression()");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ChocolateLogger.i(LOG_TAG, "show interstitial ad. onAdShowedFullScreenContent()");
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialShown(AdmobMediator.this, interstitial);
                    }
                }
            });
            interstitial.show((Activity) mContext);
        }
        else {
            if (mInterstitialListener != null) {
                // The SDK show call needs an Activity. Any other context gets failure code 10.
                mInterstitialListener.onInterstitialFailed(this, null, 10, null);
            }
        }
    }

    @Override
    public void showPushdownAd() {

    }

    @Override
    public View renderNativeAdView() {

        // Builds a new helper on every call from the current template id, replacing any earlier
        // helper without destroying it.
        templateHelper = new TemplateViewHelper(mContext, template);

        // getNativeAdObject must hold an SDK NativeAd here, which loadNativeAdInstance delivers to
        // the listener. Any other object makes the cast throw.
        templateHelper.populate((NativeAd) getNativeAdObject());

        return templateHelper.getView();
    }

    @Override
    public void loadRewardedAd() {
        // Rotation has to come before loadRewardedInstances, which also records the orientation
        // used in the cache key.
        rotatePartners();
        loadRewardedInstances();
    }

    @Override
    public void showRewardedAd() {
        // The key is built from the orientation stored by the last loadRewardedInstances call on
        // this instance.
        final RewardedAd rewarded = getCachedRewardedAd();

        if (rewarded == null) {
            ChocolateLogger.e(LOG_TAG, "show interstitial ad. interstitial ad is null. key: " +
                    buildAdCacheKey());
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoFailed(this, null, 1,
                        null);
            }
            return;
        }
        ChocolateLogger.i(LOG_TAG, " showRewardedAd");
        // As with interstitials, the ad is removed from the shared map before show, so a second
        // show without a new load fails with code 1.
        adCache.remove(buildAdCacheKey());

        // The callback is attached before the Activity check, so it stays set even when the ad is
        // not shown.
        rewarded.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                ChocolateLogger.i(LOG_TAG, "showRewardedAd onRewardedVideoAdClosed");
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoDismissed(AdmobMediator.this, rewarded);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                ChocolateLogger.i(LOG_TAG, " showRewardedAd onAdFailedToShowFullScreenContent error: " +
                        adError);
                if (mMediationRewardVideoListener != null) {
                    // A show failure goes to the listener as a shown error with code 6.
                    mMediationRewardVideoListener.onRewardedVideoShownError(AdmobMediator.this, null,
                            6);
                }
            }

            @Override
            public void onAdImpression() {
                ChocolateLogger.i(LOG_TAG, "showRewardedAd onAdImpression");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                ChocolateLogger.i(LOG_TAG, "showRewardedAd onAdShowedFullScreenContent");
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoShown(AdmobMediator.this, rewarded);
                }
            }
        });

        if (mContext instanceof Activity) {
            // Immersive mode is set only on the Activity path, just before show.
            rewarded.setImmersiveMode(true);
            rewarded.show((Activity) mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    ChocolateLogger.i(LOG_TAG, "showRewardedAd onUserEarnedReward " +
                            "rewardItem: " + rewardItem + " mMediationRewardVideoListener: " +
                            mMediationRewardVideoListener);
                    // The reward reaches the listener as a completion, with a null second
                    // argument, at most once while rewardEarned is false.
                    if (mMediationRewardVideoListener != null && !rewardEarned) {
                        rewardEarned = true;
                        mMediationRewardVideoListener.onRewardedVideoCompleted(AdmobMediator.this, null);
                    }
                }
            });
        }
        else {
            if (mMediationRewardVideoListener != null) {
                // The ad is already out of the cache here, and the listener receives shown error
                // code 10.
                mMediationRewardVideoListener.onRewardedVideoShownError(this, null,
                        10);
            }
        }
    }

    @Override
    public void destroyNative() {
        try {
            // Runs only after renderNativeAdView has built a helper. It destroys the helper's view
            // and evicts the native ad from Cache under the same key that loadNativeAdInstance
            // uses for it.
            if (templateHelper != null) {
                templateHelper.destroy();
                Cache.removeAdObject(mPartner.getPartnerName(),
                        com.elviza.android.ads.AdSize.NATIVE.toString() + template, mPlacement);

                ChocolateLogger.i(LOG_TAG, "destroyNative-2. " + mPartner.getPartnerName() +
                        " placement: " + mPlacement + " template: " + template);
            }
        }
        catch (Exception e) {
            // Failures during teardown are logged and not rethrown to the caller.
            ChocolateLogger.e(LOG_TAG, "destroyNative: " , e);
        }
    }

    @Override
    public boolean isAdReadyToShow() {
        // The ad kind comes from substrings of the partner type. Interstitial is tested first, so
        // a type containing both substrings is checked as an interstitial.
        final boolean isInterstitial = mPartner.getType().contains("interstitial");
        final boolean isRewarded = mPartner.getType().contains("rewardvideo");
        if (isInterstitial) {
            // Ready means the shared map holds an ad of the matching class under the current key.
            // Banner and native types fall through to the base class check.
            return hasCachedAd(false);
        }
        else if (isRewarded) {
            return hasCachedAd(true);
        }

        return super.isAdReadyToShow();
    }

    private void loadNativeAdInstance() {

        // The native cache key joins the NATIVE size string with the template id, so each template
        // per partner and placement gets its own slot.
        Object cachedAd = Cache.getAdObject(mPartner.getPartnerName(),
                com.elviza.android.ads.AdSize.NATIVE.toString() + template, mPlacement);
        if (cachedAd != null) {
            ChocolateLogger.i(LOG_TAG, "loadNativeAd found in cache. " + mPartner.getPartnerName() +
                    " template: " + template + " placement: " + mPlacement);
            // A cache hit is reported synchronously and no SDK request is made, so the listener
            // can be called before this method returns.
            nativeAdListener.onNativeAdLoaded(this, cachedAd);
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(mContext, mPartner.getAdUnitId())
            .forNativeAd((nativeAd) -> {
                try {
                    // The ad goes into Cache before the listener is told, so a later load for the
                    // same partner, template and placement reuses it.
                    Cache.putAdObject(mPartner.getPartnerName(),
                            com.elviza.android.ads.AdSize.NATIVE.toString() + template,
                            mPlacement,
                            nativeAd);
                    nativeAdListener.onNativeAdLoaded(this, nativeAd);
                    ChocolateLogger.i(LOG_TAG, "onNativeAdLoaded");
                }
                catch (Throwable t) {
                    ChocolateLogger.e(LOG_TAG, "onNativeAdLoaded", t);
                }
            })
            .withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    try {
                        nativeAdListener.onNativeAdClicked(AdmobMediator.this);
                        ChocolateLogger.w(LOG_TAG, "native onAdClicked");
                    }
                    catch (Throwable t) {
                        ChocolateLogger.e(LOG_TAG, "native onAdClicked", t);
                    }
                }

                @Override
                public void onAdClosed() {
                    try {
                        // On close the SDK ad held by the base class is destroyed. Any Throwable,
                        // including a failed cast, is logged.
                        NativeAd nativeAd = (NativeAd) getNativeAdObject();
                        nativeAd.destroy();
                        ChocolateLogger.i(LOG_TAG, "native onAdClosed  native ad destroyed");
                    }
                    catch (Throwable t) {
                        ChocolateLogger.e(LOG_TAG, "native onAdClosed", t);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    ChocolateLogger.i(LOG_TAG, "native ad failed: " + adError +
                            " adUnitId: " + mPartner.getAdUnitId() + " ad network id: " +
                            mPartner.getAdNetworkId());
                    // Failover: the current partner gets a no-fill tracker with the milliseconds
                    // since rotatePartners, not since this attempt. The next related partner then
                    // becomes mPartner and the load starts over, which checks the cache again
                    // first.
                    if (getRelatedPartners().size() > 0) {
                        sendNoFillTracker(mContext, AdmobMediator.this, mPartner,
                                (int) (System.currentTimeMillis() - startTime));
                        mPartner = getRelatedPartners().removeFirst();
                        ChocolateLogger.i(LOG_TAG, "native ad failed; will make another attempt for " +
                                mPartner.getAdUnitId() + " ad network id: " + mPartner.getAdNetworkId());
                        loadNativeStatic(AdmobMediator.this);
                    }
                    else {
                        if (nativeAdListener != null) {
                            try {
                                // This is the last partner, so the SDK code goes to the listener.
                                // The string form is null for a no-fill and the decimal code for
                                // any other error.
                                nativeAdListener.onNativeAdFailed(AdmobMediator.this, adError.getCode(),
                                        toErrorCodeString(adError));
                                ChocolateLogger.w(LOG_TAG, "native ad failed. no more attempts left.");
                            } catch (Throwable e) {
                                ChocolateLogger.w(LOG_TAG, "native ad failed. no more attempts left." , e);
                            }
                        }
                    }
                }

                @Override
                public void onAdImpression() {
                    ChocolateLogger.i(LOG_TAG, "native onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    ChocolateLogger.i(LOG_TAG, "native onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    ChocolateLogger.i(LOG_TAG, "native onAdOpened");
                }
            })
            .build();

        ChocolateLogger.i(LOG_TAG, "loadNativeAd. " + mPartner.getPartnerName() + " template: " +
                template + " placement: " + mPlacement);
        // Starts the asynchronous request. Exactly one of forNativeAd or onAdFailedToLoad is
        // expected to follow.
        adLoader.loadAd(buildAdRequest());
    }

    private void loadInterstitialInstances() {
        ChocolateLogger.i(LOG_TAG, "loadInterstitialInstances #instances: " + getRelatedPartners().size());

        InterstitialAdLoadCallback loadListener = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ChocolateLogger.i(LOG_TAG, "loadInterstitialInstances onAdLoaded");
                // The store key is computed when the callback fires, from the mPartner current at
                // that moment. The same partner that made the request gives the key that
                // showInterstitialAd and isAdReadyToShow will read.
                adCache.put(getAdCacheKey(AdmobMediator.this), interstitialAd);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(AdmobMediator.this, interstitialAd);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ChocolateLogger.i(LOG_TAG, "loadInterstitialInstances onAdFailedToLoad error: " +
                        loadAdError + " adUnitId: " + mPartner.getAdUnitId());

                if (getRelatedPartners().size() > 0) {
                    ChocolateLogger.i(LOG_TAG, "loadInterstitialInstances onAdFailedToLoad " +
                            "sent no-fill for " + mPartner.getAdUnitId() + " ad network id: " +
                            mPartner.getAdNetworkId() + " error: " + loadAdError);
                    // Same failover as native: send a no-fill tracker with time since rotation,
                    // pop the next partner and retry through the static helper until no partners
                    // remain.
                    sendNoFillTracker(mContext, AdmobMediator.this, mPartner,
                            (int) (System.currentTimeMillis() - startTime));
                    mPartner = getRelatedPartners().removeFirst();
                    ChocolateLogger.i(LOG_TAG, "loadInterstitialInstances onAdFailedToLoad make another " +
                            "attempt for " + mPartner.getAdUnitId() + " ad network id: " +
                            mPartner.getAdNetworkId());
                    loadInterstitialStatic(AdmobMediator.this);
                }
                else {
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialFailed(AdmobMediator.this, null,
                                loadAdError.getCode(), toErrorCodeString(loadAdError));
                    }
                }
            }
        };

        // A cached interstitial for this key is reported as loaded immediately, without a new
        // request.
        InterstitialAd interstitial = getCachedInterstitial();
        String msg;
        try {
            if (interstitial != null) {
                msg = "loadInterstitialInstances: has cached interstitial ad";
                // This branch calls the listener without the null check that the other paths use.
                // A null listener throws, and the catch below turns that into failure code 3.
                mInterstitialListener.onInterstitialLoaded(this, interstitial);
            }
            else {
                msg = "loadInterstitialInstances adUnitId: " + mPartner.getAdUnitId();
                InterstitialAd.load(mContext, mPartner.getAdUnitId(), buildAdRequest(), loadListener);
            }
            ChocolateLogger.i(LOG_TAG, msg);
        }
        catch (Throwable t) {
            // Any Throwable from the synchronous part of the load is reported as failure code 3.
            // Failures inside the SDK callbacks don't reach this catch.
            ChocolateLogger.e(LOG_TAG, "loadInterstitialInstances failed:", t);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(AdmobMediator.this, null,
                        3, null);
            }
        }
    }

    private void rotatePartners() {
        // startTime is set only here, so every no-fill tracker in a failover chain measures from
        // the original request.
        startTime = System.currentTimeMillis();
        // The current partner returns to the pool and the pool is sorted, then the first element
        // is taken. Example: mPartner A and related [B, C] become [B, C, A]; if the comparator
        // orders them A, B, C, then mPartner is A again and related is [B, C].
        getRelatedPartners().add(mPartner);
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);
        mPartner = getRelatedPartners().removeFirst();
    }

    private void loadBannerAd() {
        ChocolateLogger.i(LOG_TAG, "loadBannerAdInstances() number of instances: " +
                getRelatedPartners().size());

        AdListener mBannerAdListener = new AdListener() {

            @Override
            public void onAdClicked() {
                // Click reporting is deduplicated through bannerClicked, and a click with no
                // listener leaves the flag unset.
                if (mBannerListener != null && !bannerClicked) {
                    bannerClicked = true;
                    mBannerListener.onBannerAdClicked(AdmobMediator.this, adView);
                    ChocolateLogger.i(LOG_TAG, "banner onAdClicked()");
                }
            }

            @Override
            public void onAdClosed() {
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdClosed(AdmobMediator.this, adView);
                    ChocolateLogger.i(LOG_TAG, "banner onAdClosed()");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                ChocolateLogger.i(LOG_TAG, "banner ad failed: " + adError +
                        " adUnitId: " + mPartner.getAdUnitId() + " ad network id: " +
                        mPartner.getAdNetworkId() + " size: " + mAdSize);

                // Banner failover matches the fullscreen types: send a no-fill tracker, pop the
                // next partner and rerun loadBannerAd, which consults the view cache for the new
                // partner first.
                if (getRelatedPartners().size() > 0) {
                    sendNoFillTracker(mContext, AdmobMediator.this, mPartner,
                            (int) (System.currentTimeMillis() - startTime));
                    mPartner = getRelatedPartners().removeFirst();
                    ChocolateLogger.i(LOG_TAG, "banner failed; will make another attempt for " +
                            mPartner.getAdUnitId() + " ad network id: " + mPartner.getAdNetworkId());
                    loadBannerStatic(AdmobMediator.this);
                }
                else {
                    if (mBannerListener != null) {
                        mBannerListener.onBannerAdFailed(AdmobMediator.this, adView, adError.getCode(),
                                toErrorCodeString(adError));
                        ChocolateLogger.i(LOG_TAG, "banner failed.  no more instances left.");
                    }
                }
            }

            @Override
            public void onAdImpression() {
                ChocolateLogger.i(LOG_TAG, "banner onAdImpression()");
            }

            @Override
            public void onAdLoaded() {
                ChocolateLogger.i(LOG_TAG, "banner onAdLoaded()");

                // Every successful load, including a cache reuse through the manual onAdLoaded
                // call below, stores the view under partner name, size and placement.
                Cache.putView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement,
                        adView);

                if (mBannerListener != null) {
                    mBannerListener.onBannerAdLoaded(AdmobMediator.this, adView);
                }
            }

            @Override
            public void onAdOpened() {
                ChocolateLogger.i(LOG_TAG, "banner onAdOpened()");
            }
        };

        try {
            View v = Cache.getView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
            if (v != null) {
                // A cached view is reused only when it was created with an equal context, because
                // an AdView is tied to the context it was built with. A view from another context
                // is evicted and a new one is built.
                if (v.getContext() != null && v.getContext().equals(mContext)) {
                    ChocolateLogger.i(LOG_TAG, "BannerCache. found banner view in cache: " + v +
                            " for key: " + mPartner.getPartnerName());
                    adView = (AdView) v;
                    adView.setAdListener(mBannerAdListener);
                    // Calling the callback by hand reuses the normal path: re-cache the view and
                    // notify onBannerAdLoaded, without any SDK request.
                    mBannerAdListener.onAdLoaded();
                    return;
                } else {
                    ChocolateLogger.w(LOG_TAG, "BannerCache. found banner view in cache, but " +
                            "different original context.  view context: " + v.getContext() +
                            " current: " + mContext + " for key: " + mPartner.getPartnerName());
                    Cache.removeView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
                }
            }
        }
        catch (Throwable t) {
            // Cache lookup errors are logged and the code falls through to build a new AdView.
            ChocolateLogger.e(LOG_TAG, "cached native ad failed: " + t);
        }

        adView = new AdView(mContext);

        // Computed before the branch, so for 320x50 with the adaptive flag on, the adaptive size
        // from getBannerAdSize is the one applied.
        AdSize adSize = getBannerAdSize();

        // For 320x50 the flag picks between the adaptive size and fixed BANNER. Other sizes always
        // use the mapped size from getBannerAdSize.
        if (mAdSize.equals(com.elviza.android.ads.AdSize.BANNER_320_50)) {
            if (ElviZaAds.isShowAdaptiveBannerAdsWhenAvailable()) {
                adView.setAdSize(adSize);
                ChocolateLogger.i(LOG_TAG, "isShowAdaptiveBannerAdsWhenAvailable true");
            }
            else {
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                ChocolateLogger.i(LOG_TAG, "isShowAdaptiveBannerAdsWhenAvailable false");
            }
        }
        else {
            adView.setAdSize(adSize);
        }

        // Size and ad unit are set before loadAd, which the SDK needs on an AdView.
        adView.setAdUnitId(mPartner.getAdUnitId());
        adView.setAdListener(mBannerAdListener);

        adView.loadAd(buildAdRequest());
    }

    /**
     * The static helpers let the SDK callbacks restart a load on a given instance after they swap
     * mPartner.
     */
    public static void loadNativeStatic(AdmobMediator mediator) {

        mediator.loadNativeAdInstance();

    }

    public static void loadBannerStatic(AdmobMediator mediator) {
        mediator.loadBannerAd();
    }

    public static void loadInterstitialStatic(AdmobMediator mediator) {
        mediator.loadInterstitialInstances();
    }

    private void loadRewardedInstances() {
        ChocolateLogger.i(LOG_TAG, "loadRewardedInstances # instances: " + getRelatedPartners().size());

        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                ChocolateLogger.i(LOG_TAG, "loadRewardedInstances onRewardedVideoAdLoaded");
                adCache.put(getAdCacheKey(AdmobMediator.this), rewardedAd);
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(AdmobMediator.this, rewardedAd);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ChocolateLogger.i(LOG_TAG, "loadRewardedInstances onAdFailedToLoad error: " +
                        loadAdError + " adUnitId: " + mPartner.getAdUnitId());
                // Rewarded failover: tracker for the failed partner, then the next partner is
                // popped and loadRewardedInstances runs again, which re-captures the orientation.
                if (getRelatedPartners().size() > 0) {
                    ChocolateLogger.i(LOG_TAG, "loadRewardedInstances onRewardedVideoAdFailedToLoad " +
                            "sent no-fill for " + mPartner.getAdUnitId() + " ad network id: " +
                            mPartner.getAdNetworkId());
                    sendNoFillTracker(mContext, AdmobMediator.this, mPartner,
                            (int) (System.currentTimeMillis() - startTime));
                    mPartner = getRelatedPartners().removeFirst();
                    ChocolateLogger.i(LOG_TAG, "loadRewardedInstances onRewardedVideoAdFailedToLoad " +
                            "make another attempt for " + mPartner.getAdUnitId() + " ad network id: " +
                            mPartner.getAdNetworkId());
                    loadRewardedStatic(AdmobMediator.this);
                }
                else {
                    if (mMediationRewardVideoListener != null) {
                        mMediationRewardVideoListener.onRewardedVideoFailed(AdmobMediator.this,
                                null, loadAdError.getCode(), toErrorCodeString(loadAdError));
                    }
                }
            }
        };

        // The orientation is captured before the cache lookup, so the key for lookup and for store
        // matches the current screen orientation.
        orientation = mContext.getResources().getConfiguration().orientation;
        RewardedAd rewardedAd = getCachedRewardedAd();
        try {
            if (rewardedAd != null) {
                if (mMediationRewardVideoListener != null) {
                    // A rewarded ad already cached under this key is reported as loaded without a
                    // request.
                    mMediationRewardVideoListener.onRewardedVideoLoaded(this, rewardedAd);
                }
                ChocolateLogger.i(LOG_TAG, "loadRewardedInstances ad already loaded; use it.");
            }
            else {
                ChocolateLogger.i(LOG_TAG, "loadRewardedInstances: " + mPartner.getAdUnitId());
                RewardedAd.load(mContext, mPartner.getAdUnitId(), buildAdRequest(), loadCallback);
            }
        }
        catch (Exception t) {
            ChocolateLogger.e(LOG_TAG, "loadRewardedInstances failed:", t);
            // Synchronous errors become failure code 3. Only Exception is caught here, unlike the
            // Throwable catch in the interstitial load.
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoFailed(AdmobMediator.this,
                        null, 3, null);
            }
        }
    }

    public static void loadRewardedStatic(AdmobMediator mediator) {
        mediator.loadRewardedInstances();
    }

    private AdRequest buildAdRequest() {
        // Each request is a new AdRequest with no extras.
        return new AdRequest.Builder().build();
    }

    private boolean hasCachedAd(final boolean isRewarded) {
        if (isRewarded) {
            // The same typed lookup as the show methods, so the readiness answer matches what a
            // show call would find.
            return getCachedRewardedAd() != null;
        }
        else {
            return getCachedInterstitial() != null;
        }
    }

    private Object getCachedAd(final boolean isRewarded) {
        Object ad = adCache.get(buildAdCacheKey());
        // The instance checks stop an ad of the other kind stored under the same key from being
        // returned. Anything else under the key gives null.
        if (isRewarded && ad instanceof RewardedAd) {
            return ad;
        }
        else if (!isRewarded && ad instanceof InterstitialAd) {
            return ad;
        }
        return null;
    }

    private RewardedAd getCachedRewardedAd() {
        return (RewardedAd) getCachedAd(true);
    }

    /**
     * Public access to the private key builder. The load callbacks use it when storing ads.
     */
    public static String getAdCacheKey(AdmobMediator admobMediator) {
        return admobMediator.buildAdCacheKey();
    }

    // Fullscreen ads are cached by partner type and ad unit, plus orientation when enabled.
    private String buildAdCacheKey() {
        // Example: type "interstitial", ad unit "u1" and orientation 2 with orientation caching on
        // give "interstitial/u1/2"; with it off they give "interstitial/u1".
        final StringBuilder key = new StringBuilder(mPartner.getType() + "/" + mPartner.getAdUnitId());
        try {
            if (ElviZaAds.isOrientationCacheEnabled()) {
                key.append('/');
                key.append(orientation);
            }
        }
        catch (Throwable t) {
            // If the flag check throws, the key is returned without the orientation segment.
            ChocolateLogger.e(LOG_TAG, "fullscreenAdKey failed", t);
        }
        return key.toString();
    }

    private InterstitialAd getCachedInterstitial() {
        return (InterstitialAd) getCachedAd(false);
    }

    private AdSize getAdaptiveBannerSize() {
        // Converts the screen width from pixels to dp, truncating toward zero. Example: 1080 px at
        // density 2.75 is 392.7, which becomes 392 dp and is passed to the SDK for an anchored
        // adaptive size.
        final int adWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels / mContext
                .getResources().getDisplayMetrics().density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                mContext, adWidth);
    }

    private String getGoogleAdSizeString() {
        // Returns "width/height", for example "320/50", once the banner has a size, and null
        // before any banner view exists.
        if (adView != null && adView.getAdSize() != null) {
            String size = adView.getAdSize().getWidth() + "/" + adView.getAdSize().getHeight();
            ChocolateLogger.i(LOG_TAG, "getGoogleAdSizeString: " + size);
            return size;
        }
        return null;
    }

    @Override
    public boolean isAdaptiveBannerAd() {
        // Only the 320x50 request can be adaptive. It counts as adaptive when the view's SDK size
        // has neither width 320 nor height 50, for example 392x61 returns true. Without a sized
        // view the answer is false.
        if (mAdSize.equals(com.elviza.android.ads.AdSize.BANNER_320_50)) {
            if (adView != null && adView.getAdSize() != null) {
                if (adView.getAdSize().getWidth() == 320 || adView.getAdSize().getHeight() == 50) {
                    return false;
                }
                else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isGDPRReady() {
        // The adapter always reports itself ready for GDPR, since init sets the consent status
        // when needed.
        return true;
    }

    /**
     * The static accessors below read or write one instance's fields, and several return the same
     * listener field under different names.
     */
    public static boolean isBannerClicked(AdmobMediator admobMediator) {
        return admobMediator.bannerClicked;
    }

    public static Map getAdCache() {
        return adCache;
    }

    public static int getTemplate(AdmobMediator admobMediator) {
        return admobMediator.template;
    }

    public static AdView getAdView(AdmobMediator admobMediator) {
        return admobMediator.adView;
    }

    public static MediationBannerListener getBannerListenerForRequest(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }

    public static String toErrorCodeString(final LoadAdError adError) {
        // Example: error code 2 returns "2". The no-fill code returns null, so listeners can tell
        // a plain no-fill from other errors.
        if (adError.getCode() != AdRequest.ERROR_CODE_NO_FILL) {
            return adError.getCode() + "";
        }
        return null;
    }

    public static String getPlacement(AdmobMediator admobMediator) {
        return admobMediator.mPlacement;
    }

    public static MediationBannerListener getBannerListenerForClick(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }

    public static MediationBannerListener getBannerListenerForClosed(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }

    public static com.elviza.android.ads.AdSize getAdSize(AdmobMediator admobMediator) {
        return admobMediator.mAdSize;
    }

    public static MediationBannerListener getBannerListenerForFailed(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }

    public static MediationBannerListener getBannerListenerForCache(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }

    public static MediationBannerListener getBannerListener(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }

    public static com.elviza.android.ads.AdSize getAdSizeForLoaded(AdmobMediator admobMediator) {
        return admobMediator.mAdSize;
    }

    public static String getPlacementForLoaded(AdmobMediator admobMediator) {
        return admobMediator.mPlacement;
    }

    public static MediationBannerListener getBannerListenerForLoaded(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }

    public static boolean setBannerClicked(AdmobMediator admobMediator, boolean bannerClicked) {
        // Returns the value just stored. Passing false allows the next banner click to reach the
        // listener again.
        admobMediator.bannerClicked = bannerClicked;
        return admobMediator.bannerClicked;
    }

    public static MediationNativeAdListener getNativeListenerForClick(AdmobMediator admobMediator) {
        return admobMediator.nativeAdListener;
    }

    public static MediationNativeAdListener getNativeListenerForFailure(AdmobMediator admobMediator) {
        return admobMediator.nativeAdListener;
    }

    public static MediationNativeAdListener getNativeListenerForRetry(AdmobMediator admobMediator) {
        return admobMediator.nativeAdListener;
    }

    public static boolean isRewardEarned(AdmobMediator admobMediator) {
        return admobMediator.rewardEarned;
    }

    public static boolean setRewardEarned(AdmobMediator admobMediator, boolean reward) {
        // Clearing the flag lets the next reward callback trigger onRewardedVideoCompleted again.
        admobMediator.rewardEarned = reward;
        return admobMediator.rewardEarned;
    }

    public static Object getNativeAdObjectFor(AdmobMediator admobMediator) {
        // Returns whatever the base class holds as the native ad, which renderNativeAdView and
        // onAdClosed cast to NativeAd.
        return admobMediator.getNativeAdObject();
    }

    public static MediationNativeAdListener getNativeListenerForLoaded(AdmobMediator admobMediator) {
        return admobMediator.nativeAdListener;
    }

    public static MediationBannerListener getBannerListenerForRetry(AdmobMediator admobMediator) {
        return admobMediator.mBannerListener;
    }
}
