/*
 * Base class for the per-network adapters. It holds the request state every adapter reads
 * (partner, context, size, placement, template, listeners) as public fields, and gives no-op or
 * false defaults for optional ad types and capabilities, which adapters override. The fallback
 * list is a mutable LinkedList handed out by reference, so adapters sort and consume it in place.
 * startTime anchors the elapsed time that sendNoFillTracker logs.
 */
package com.elviza.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Drives one ad network's SDK for one partner entry. The caller sets the public fields (listeners,
 * size, placement, template, related partners), calls init, then the load, show and render calls.
 * The related partners are the fallbacks: a mediator that does not fill moves on to the next.
 */
public abstract class Mediator {

    private static final String TAG = "Mediator";

    /**
     * Highest yield first.
     */
    public static final Comparator<Partner> partnerComparator =
            (first, second) -> Float.compare(second.getYield(), first.getYield());

    public Partner mPartner;
    public Context mContext;
    public AdSize mAdSize;
    public String mPlacement;
    public int template;
    /**
     * Wall-clock milliseconds, set at construction; an adapter may reset it when a load starts.
     */
    public long startTime;
    public AdRequest mLvdoAdRequest;
    public MediationBannerListener mBannerListener;
    public MediationInterstitialListener mInterstitialListener;
    public MediationRewardVideoListener mMediationRewardVideoListener;
    public MediationNativeAdListener nativeAdListener;
    public MediationPrerollVideoListener mPrerollVideoListener;

    /**
     * Never replaced, so getRelatedPartners always returns this same live list.
     */
    private final LinkedList<Partner> relatedPartners = new LinkedList<>();

    public Mediator(Partner partner, Context context) {
        mPartner = partner;
        mContext = context;
        startTime = System.currentTimeMillis();
    }

    public abstract void init(Context context, List<Partner> partners);

    public abstract void clear();

    public abstract void pause();

    public abstract void resume();

    public abstract void loadInterstitialAd();

    public abstract void loadRewardedAd();

    public abstract void showBannerAd();

    public abstract void showInterstitialAd();

    public abstract void showRewardedAd();

    public abstract void showPushdownAd();

    /**
     * The defaults describe a network with no banners, no ready ad and no concurrent requests;
     * adapters override only what they support.
     */
    public boolean isBannerSupported() {
        return false;
    }

    public boolean isAdReadyToShow() {
        return false;
    }

    public void loadNativeAd() {
    }

    public View renderNativeAdView() {
        return null;
    }

    public void destroyNative() {
    }

    public boolean isAdaptiveBannerAd() {
        return false;
    }

    public boolean isGDPRReady() {
        return false;
    }

    public boolean isConcurrentRequestAllowed(String adType) {
        return false;
    }

    /**
     * The lowest Android API level the network supports.
     */
    public int minSDKIntVersion() {
        // 1 places no limit on the API level; adapters override this to raise it.
        return 1;
    }

    public void loadPreRollAd() {
    }

    public void showPreRollAd(ViewGroup container) {
    }

    /**
     * The fallbacks for this request, tried in order after the current partner.
     */
    public LinkedList<Partner> getRelatedPartners() {
        return relatedPartners;
    }

    /**
     * Reports that a partner did not fill, with the time since the request started.
     */
    public void sendNoFillTracker(Context context, Mediator mediator, Partner partner, int elapsedMillis) {
        ChocolateLogger.i(TAG, "no fill. partner: " + partner.getPartnerName() + " type: " + partner.getType()
                + " ad unit: " + partner.getAdUnitId() + " after " + elapsedMillis + " ms");
    }

    /**
     * The native ad that this mediator cached for its partner, template and placement.
     */
    public Object getNativeAdObject() {
        // The middle key part is "native" plus the template number. Example: template 0, placement
        // home and an admob partner look up admob|native0|home.
        return Cache.getAdObject(mPartner.getPartnerName(), AdSize.NATIVE.toString() + template, mPlacement);
    }

    public boolean isTestModeEnabled() {
        // Reads the process-wide switch in ElviZaAds, so every mediator gets the same answer.
        return ElviZaAds.isTestModeEnabled();
    }
}
