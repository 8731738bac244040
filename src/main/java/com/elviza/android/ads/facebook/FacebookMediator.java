/*
 * Connects the Audience Network SDK to the mediation framework for interstitial, rewarded video,
 * native and banner ads, using one ad unit or placement id chosen per instance. Interstitial and
 * rewarded loads create an SDK ad with a listener from this package. When the ad loads, that
 * listener calls cacheInterstitialAd or cacheRewardedAd, which store it in a static map keyed by
 * partner type, and a later load for that type reuses it while the SDK still reports it loaded and
 * valid. Native ads and banner views go through the shared Cache instead. Showing an interstitial
 * or rewarded ad removes its entry, so the next load requests a fresh one.
 */
package com.elviza.android.ads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.ElviZaAds;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationNativeAdListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FacebookMediator extends Mediator
{
    private static final String TAG = "FacebookMediator";

    /**
     * Set by loadInterstitialAd, either to a new ad or to the cached one; showInterstitialAd
     * relies on it, so a load must come first.
     */
    private InterstitialAd interstitialAd;

    /**
     * Set by loadRewardedAd in the same way; showRewardedAd relies on it.
     */
    private RewardedVideoAd rewardedAd;

    /**
     * The last banner view created or taken from Cache; the banner callbacks report this view
     * through getBannerView.
     */
    private AdView bannerView;

    /**
     * The placement if present, otherwise the ad unit id; it stays null when the partner has
     * neither, and then every interstitial, rewarded and banner request fails at once.
     */
    private String adUnitOrPlacementId;
    /**
     * Static, so the SDK is initialized once per process no matter how many mediators call init.
     */
    private static boolean initialized;

    /**
     * Holds one loaded ad. cacheInterstitialAd fills only interstitialAd and cacheRewardedAd fills
     * only rewardedAd, each in a new Entry that replaces whatever the map held for the partner
     * type.
     */
    public static class Entry
    {
        public InterstitialAd interstitialAd;
        public RewardedVideoAd rewardedAd;

        private Entry() { }
    };

    // Loaded interstitial / rewarded ads, keyed by partner type
    private static Map<String,Entry> entryCache = new Hashtable<>();

    public FacebookMediator( Partner partner, Context context ) {
        super( partner, context );
        // A null or empty placement falls through to the ad unit id.
        if ( !TextUtils.isEmpty( mPartner.getAdPlacement() ) ) {
            adUnitOrPlacementId = mPartner.getAdPlacement();
        } else if ( !TextUtils.isEmpty( mPartner.getAdUnitId() ) ) {
            adUnitOrPlacementId = mPartner.getAdUnitId();
        }
        ChocolateLogger.i(TAG, mPartner.getType() + " adUnitOrPlacementId: " + adUnitOrPlacementId);
    }

    @Override
    public boolean isBannerSupported() {
        return true;
    }

    @Override
    public void init( Context context, List<Partner> partnerList ) {
        // Later calls return before touching the SDK, even when they pass a different context.
        if ( initialized ) {
            return;
        }
        initialized = true;
        AudienceNetworkAds.initialize( context );
    }

    @Override
    public void clear() { }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public boolean isAdReadyToShow() {
        // The partner type is matched by substring, so any type containing "interstitial" or
        // "rewardvideo" is answered from the entry cache; all other types defer to the base class.
        if ( mPartner.getType().contains( "interstitial" ) ) {
            return isInterstitialAdReady();
        }
        else if ( mPartner.getType().contains( "rewardvideo" ) ) {
            return isRewardedAdReady();
        }
        return super.isAdReadyToShow();
    }

    @Override
    public void loadInterstitialAd() {
        // Fails with category 1 and no description before any SDK object is created; when
        // mInterstitialListener is unset, nothing is reported.
        if ( adUnitOrPlacementId == null ) {
            if ( mInterstitialListener != null ) {
                mInterstitialListener.onInterstitialFailed( this, null, 1, null );
            }
            return;
        }

        ChocolateLogger.d( TAG, "Interstitial adUnitOrPlacementId : " + adUnitOrPlacementId );
        final FacebookInterstitialListener adListener = new FacebookInterstitialListener( this, mPartner, mInterstitialListener );

        // A cached ad that is still loaded and not invalidated is reused without a new request.
        // The new listener is attached and its onAdLoaded is called directly, which stores the
        // same instance again in entryCache and reports the load.
        if ( isInterstitialAdReady() ) {
            interstitialAd = entryCache.get( mPartner.getType() ).interstitialAd;

            interstitialAd.buildLoadAdConfig()
                    .withAdListener(adListener);
            adListener.onAdLoaded(interstitialAd);
        }
        else {
            // Test devices and test mode are applied on every fresh request, so a change to
            // ElviZaAds test mode takes effect on the next load.
            configureTestMode();
            // interstitialAd must be assigned before loadAd, because cacheInterstitialAd later
            // stores this field in the cache.
            interstitialAd = new InterstitialAd( mContext, adUnitOrPlacementId );
            interstitialAd
                    .buildLoadAdConfig()
                    .withAdListener( adListener );
            interstitialAd.loadAd();
        }
    }

    @Override
    public void loadNativeAd() {
        // The key combines the partner name, AdSize.NATIVE's string form followed by the template
        // number, and the placement, so each template is cached separately. A hit is reported to
        // the mediation listener field and skips the SDK request.
        final Object cached = Cache.getAdObject(mPartner.getPartnerName(), AdSize.NATIVE.toString() + template, mPlacement);
        if (cached != null) {
            ChocolateLogger.i(TAG, "loadNativeAd found in cache. " +
                    mPartner.getPartnerName() + " template: " + template + " placement: " + mPlacement);
            nativeAdListener.onNativeAdLoaded(FacebookMediator.this, cached);
            return;
        }
        NativeAd nativeAd = new NativeAd(mContext, adUnitOrPlacementId);

        // Inside this anonymous class the name nativeAdListener refers to the local being
        // declared, so the mediation listener field is reached through the static getters instead.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                ChocolateLogger.i(TAG, "native ad onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (adError == null) {
                    return;
                }
                // error code 6001 is not reported as a failure
                if (adError.getErrorCode() == 6001) {
                    return;
                }
                ChocolateLogger.e(TAG, "native ad onError: "
                        + adError.getErrorMessage() + " error code: " + adError.getErrorCode());
                // Every other non-null error reaches the mediation listener as category 0 with
                // describeError's text.
                getNativeAdListenerForFailure(FacebookMediator.this).
                        onNativeAdFailed(FacebookMediator.this,
                                0,
                                describeError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // The ad is stored under the same key shape that loadNativeAd reads, with
                    // FB_NATIVE_AD_LIFESPAN_MILLIS as its lifetime, before the listener is told.
                    // Any throwable from storing or reporting is logged and swallowed, and no
                    // failure event follows.
                    Cache.putAdObject(mPartner.getPartnerName(),
                            AdSize.NATIVE.toString() + getTemplate(FacebookMediator.this),
                            getPlacementForCache(FacebookMediator.this),
                            ad,
                            FacebookMediator.FB_NATIVE_AD_LIFESPAN_MILLIS);
                    getNativeAdListener(FacebookMediator.this).onNativeAdLoaded(FacebookMediator.this, ad);
                    ChocolateLogger.i(TAG, "onUnifiedNativeAdLoaded");
                }
                catch (Throwable t) {
                    ChocolateLogger.e(TAG, "onUnifiedNativeAdLoaded", t);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                ChocolateLogger.i(TAG, "native ad onAdClicked");
                getNativeAdListenerForClick(FacebookMediator.this).onNativeAdClicked(FacebookMediator.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                ChocolateLogger.i(TAG, "native ad onLoggingImpression");
            }
        };


        // Test settings are applied before the load config is built, as in the other load paths.
        configureTestMode();

        NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeAd
                .buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build();

        // The built config carries the listener, so the load result arrives later through the
        // anonymous listener above.
        nativeAd.loadAd(loadAdConfig);

        ChocolateLogger.i(TAG, "loadNativeAd " + mPartner.getType() + " adUnitOrPlacementId: " + adUnitOrPlacementId);
    }

    @Override
    public void loadRewardedAd() {
        // Mirrors loadInterstitialAd. A missing id fails with category 1, a ready cached ad is
        // replayed through onAdLoaded, and otherwise a new RewardedVideoAd is loaded.
        if ( adUnitOrPlacementId == null ) {
            if ( mMediationRewardVideoListener != null ) {
                mMediationRewardVideoListener.onRewardedVideoFailed( this, null, 1, null );
            }
            return;
        }

        ChocolateLogger.d( TAG, "Reward adUnitOrPlacementId : " + adUnitOrPlacementId );
        final FacebookRewardedListener adListener = new FacebookRewardedListener( this, mPartner, mMediationRewardVideoListener );

        if ( isRewardedAdReady() ) {
            rewardedAd = entryCache.get( mPartner.getType() ).rewardedAd;

            rewardedAd.buildLoadAdConfig()
                    .withAdListener(adListener);
            adListener.onAdLoaded(rewardedAd);
        }
        else {
            configureTestMode();
            rewardedAd = new RewardedVideoAd( mContext, adUnitOrPlacementId );
            rewardedAd
                    .buildLoadAdConfig()
                    .withAdListener(adListener);
            rewardedAd.loadAd();
        }
    }

    @Override
    public View renderNativeAdView() {
        // Requires a loaded native ad, cast to NativeAd. unregisterView detaches it from views
        // registered by an earlier render before it is bound to the new layout.
        NativeAd nativeAd = (NativeAd) getNativeAdObject();

        View adView;
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        NativeAdLayout nativeAdLayout = new NativeAdLayout(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAdLayout.setLayoutParams(params);

        // Template 0 inflates the small layout; any other value inflates the medium one.
        if (template == 0) {
            adView = inflater.inflate(R.layout.elviza_small_native_template, null, false);
            nativeAdLayout.addView(adView);
        }
        else {
            adView = inflater.inflate(R.layout.elviza_medium_native_template, null, false);
            nativeAdLayout.addView(adView);
        }

        // The ad choices container, icon container and rating bar are used without null checks, so
        // both layouts must contain them; the text views and button are optional.
        ViewGroup adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        MediaView iconView = new MediaView(mContext);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup iconContainer = nativeAdLayout.findViewById(R.id.icon_container);
        iconContainer.addView(iconView);

        TextView primaryText = nativeAdLayout.findViewById(R.id.primary);
        MediaView mediaView = null;
        // Only template 1 gets a media view; for any other template mediaView stays null and is
        // passed that way to registerViewForInteraction.
        if ( template == 1 ) {
            mediaView = new MediaView(mContext);
            mediaView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup mediaContainer = nativeAdLayout.findViewById(R.id.media_view_container);
            mediaContainer.addView(mediaView);
        }
        TextView secondaryText = nativeAdLayout.findViewById(R.id.secondary);
        TextView descText = nativeAdLayout.findViewById(R.id.body);
        TextView sponsText = nativeAdLayout.findViewById(R.id.ad_notification_view);
        Button button = nativeAdLayout.findViewById(R.id.cta);

        RatingBar ratingBar = nativeAdLayout.findViewById(R.id.rating_bar);
        ratingBar.setVisibility( RatingBar.GONE );

        if (primaryText != null) {
            // Appending an empty string turns each value into text before it is shown.
            primaryText.setText(nativeAd.getAdvertiserName() + "");
        }
        if (descText != null) {
            descText.setText(nativeAd.getAdBodyText() + "");
        }
        if (secondaryText != null) {
            secondaryText.setText(nativeAd.getAdSocialContext() + "");
        }
        if (button != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            button.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        }
        if ( button != null) {
            button.setText(nativeAd.getAdCallToAction() + "");
        }
        if ( sponsText != null) {
            sponsText.setText(nativeAd.getSponsoredTranslation() + "");
        }

        // Only the headline, call-to-action button and body become clickable, whichever of them
        // the layout has; the icon and media view are passed separately.
        List<View> clickableViews = new ArrayList<>(3);
        if (primaryText != null) clickableViews.add(primaryText);
        if (button != null) clickableViews.add(button);
        if (descText != null) clickableViews.add(descText);

        nativeAd.registerViewForInteraction(nativeAdLayout, mediaView, iconView, clickableViews);

        return nativeAdLayout;
    }

    @Override
    public void showBannerAd() {
        // Fails with category 1 before any cache lookup or SDK object is made.
        if ( adUnitOrPlacementId == null ) {
            if ( mBannerListener != null ) {
                mBannerListener.onBannerAdFailed( this, null, 1, null );
            }
            return;
        }

        // Built before the cache lookup, so a reused view and a newly loaded one report through
        // the same callbacks.
        final AdListener adListener = new AdListener() {

            public void onError( Ad ad, AdError error ) {
                ChocolateLogger.d( TAG, "onError" );
                getBannerListener(FacebookMediator.this).
                        onBannerAdFailed( FacebookMediator.this, null, 0, describeError(error) );
            }

            public void onAdLoaded( Ad ad ) {
                ChocolateLogger.d( TAG, "onAdLoaded" );
                // Each loaded banner is stored in Cache under partner name, ad size and placement,
                // the key that the lookup below reads; a reused view that passes through here is
                // stored again.
                Cache.putView(mPartner.getPartnerName(), getAdSize(FacebookMediator.this).toString(), getPlacement(FacebookMediator.this), (AdView) ad);
                getBannerListenerForLoad(FacebookMediator.this).onBannerAdLoaded( FacebookMediator.this, getBannerView(FacebookMediator.this));
            }

            public void onAdClicked( Ad ad ) {
                ChocolateLogger.d( TAG, "onAdClicked" );
                getBannerListenerForClick(FacebookMediator.this).onBannerAdClicked( FacebookMediator.this, getBannerView(FacebookMediator.this) );
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                ChocolateLogger.d( TAG, "onLoggingImpression" );
            }
        };


        try {
            // A cached view is reused only when it was created with this mediator's context;
            // otherwise it is evicted and a new one is loaded. Any throwable from the lookup is
            // logged, and the code falls through to a fresh load.
            View cached = Cache.getView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
            if (cached != null) {
                if (cached.getContext() != null && cached.getContext().equals(mContext)) {
                    ChocolateLogger.d(TAG, "BannerCache. found banner view in cache: "
                            + cached
                            + " for key: "
                            + mPartner.getPartnerName());
                    bannerView = (AdView) cached;
                    bannerView.buildLoadAdConfig().withAdListener(adListener);
                    adListener.onAdLoaded(bannerView);
                    return;
                }
                else {
                    ChocolateLogger.w(TAG, "BannerCache. found banner view in cache, but different original context. "
                            + " view context: "
                            + cached.getContext()
                            + " current: " + mContext
                            + " for key: "
                            + mPartner.getPartnerName());
                    Cache.removeView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
                }
            }
        }
        catch (Throwable t) {
            ChocolateLogger.e(TAG, "cached native ad failed: " + t);
        }

        ChocolateLogger.i( TAG, "showBannerAd() adUnitOrPlacementId : " + adUnitOrPlacementId + " adSize: " + mAdSize );

        // Height picks the SDK size: 250 gives RECTANGLE_HEIGHT_250, 90 gives BANNER_HEIGHT_90,
        // and 50 or any other height, for example 60, keeps BANNER_HEIGHT_50.
        com.facebook.ads.AdSize adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        if (mAdSize.getHeight() == 50) {}
        else if (mAdSize.getHeight() == 250) {
            adSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        }
        else if (mAdSize.getHeight() == 90) {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        }

        configureTestMode();

        // The config is built with the listener before loadAd, so the result reaches the listener
        // created above.
        bannerView = new AdView( mContext, adUnitOrPlacementId, adSize );
        bannerView.
                buildLoadAdConfig().
                withAdListener( adListener ).
                build();
        bannerView.loadAd();
    }

    @Override
    public void showPushdownAd() {

    }

    @Override
    public void showInterstitialAd() {
        // Requires a prior loadInterstitialAd. The entry is removed after show, so the next load
        // for this partner type requests a new ad instead of reusing the shown one.
        interstitialAd.show();
        entryCache.remove( mPartner.getType() );
    }

    @Override
    public void showRewardedAd() {
        // Same rule as showInterstitialAd, for the rewarded ad.
        rewardedAd.show();
        entryCache.remove( mPartner.getType() );
    }

    /**
     * Returns null for no fill and the numeric error code as a string for everything else; for
     * example, a code of 42 yields "42".
     */
    public static String describeError(AdError error) {
        String description;
        switch (error.getErrorCode()) {
            case AdError.NO_FILL_ERROR_CODE:
                description = null;
                break;
            default:
                description = error.getErrorCode() + "";
        }
        return description;
    }

    private void configureTestMode() {
        // Test devices are added only when the request lists at least one. Test mode itself is set
        // from the global flag on every call, so it can be switched on or off between requests.
        if (mLvdoAdRequest != null &&
                mLvdoAdRequest.getTestDevices() != null &&
                !mLvdoAdRequest.getTestDevices().isEmpty()) {
            AdSettings.addTestDevices(mLvdoAdRequest.getTestDevices());
        }

        AdSettings.setTestMode(ElviZaAds.isTestModeEnabled());
    }

    /**
     * Stores the rewardedAd field, which loadRewardedAd assigned before loading, in a new Entry
     * that replaces any previous entry for this partner type.
     */
    public void cacheRewardedAd( Ad ad ) {
        Entry entry = new Entry();
        entry.rewardedAd = rewardedAd;
        entryCache.put( mPartner.getType(), entry );
    }

    /**
     * Stores the interstitialAd field, which loadInterstitialAd assigned before loading, in a new
     * Entry that replaces any previous entry for this partner type.
     */
    public void cacheInterstitialAd( Ad ad ) {
        Entry entry = new Entry();
        entry.interstitialAd = interstitialAd;
        entryCache.put( mPartner.getType(), entry );
    }

    private boolean isRewardedAdReady() {
        Entry entry = entryCache.get( mPartner.getType() );
        // Ready only if an entry exists, the partner type contains "rewardvideo", the entry holds
        // a rewarded ad, and the SDK reports it loaded and not invalidated; an invalidated ad
        // leads to a fresh request instead of reuse.
        return (entry != null && mPartner.getType().contains( "rewardvideo" )) && entry.rewardedAd != null && entry.rewardedAd.isAdLoaded() && !entry.rewardedAd.isAdInvalidated();

    }

    private boolean isInterstitialAdReady(){
        Entry entry = entryCache.get( mPartner.getType() );
        // The same four conditions as isRewardedAdReady, applied to the interstitial slot and the
        // "interstitial" type.
        return (entry != null && mPartner.getType().contains( "interstitial" )) && entry.interstitialAd != null && entry.interstitialAd.isAdLoaded() && !entry.interstitialAd.isAdInvalidated();
    }

    /**
     * These static accessors read the instance's fields at call time, so the anonymous listeners
     * see the current listener, size, placement and template.
     */
    public static AdView getBannerView(FacebookMediator facebookMediator) { return facebookMediator.bannerView; }
    public static MediationBannerListener getBannerListener(FacebookMediator facebookMediator) { return facebookMediator.mBannerListener; }
    public static MediationBannerListener getBannerListenerForLoad(FacebookMediator facebookMediator) { return facebookMediator.mBannerListener; }
    public static MediationBannerListener getBannerListenerForClick(FacebookMediator facebookMediator) { return facebookMediator.mBannerListener; }
    public static AdSize getAdSize(FacebookMediator facebookMediator) { return facebookMediator.mAdSize; }
    public static String getPlacement(FacebookMediator facebookMediator) { return facebookMediator.mPlacement; }
    public static MediationNativeAdListener getNativeAdListener(FacebookMediator facebookMediator) { return facebookMediator.nativeAdListener; }
    public static MediationNativeAdListener getNativeAdListenerForFailure(FacebookMediator facebookMediator) { return facebookMediator.nativeAdListener; }
    public static MediationNativeAdListener getNativeAdListenerForClick(FacebookMediator facebookMediator) { return facebookMediator.nativeAdListener; }
    public static int getTemplate(FacebookMediator facebookMediator) { return facebookMediator.template; }
    public static String getPlacementForCache(FacebookMediator facebookMediator) { return facebookMediator.mPlacement; }

    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms, the lifetime passed to Cache.putAdObject for native
     * ads.
     */
    public static final long FB_NATIVE_AD_LIFESPAN_MILLIS = 60 * 60 * 1000L;
}
