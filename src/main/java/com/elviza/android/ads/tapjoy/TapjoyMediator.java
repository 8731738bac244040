/*
 * Adapts the Tapjoy placements API to the Mediator contract for interstitial and rewarded-video
 * ads. init connects the SDK and, when given an Activity, prefetches the placements named in the
 * partner list. The load methods reuse a cached placement whose content is ready, attaching this
 * mediator to its TapjoyListener, or else create and request a new one. Placements live in a
 * static map keyed by type, "/" and placement name, shared by every instance and removed once
 * shown. Load and show outcomes reach the mediation listeners either directly or through
 * TapjoyListener callbacks.
 */
package com.elviza.android.ads.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elviza.android.ads.Chocolate;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Mediation adapter for tapjoy.
 * <p/>
 * Uses the PLACEMENTS API.
 * <p/>
 * interstitial and reward video.
 */
public class TapjoyMediator extends Mediator {

    private static final String LOG_TAG = "TapjoyMediator";

    /**
     * Static, so a placement prefetched by one instance can be reused by another with the same
     * key. Keys look like "rewardvideo/name" or "interstitial/name", and the load methods build
     * them from the partner type, so the types must match these strings for prefetched entries to
     * be found.
     */
    private static Map<String, TJPlacement> placementCache = new Hashtable<String, TJPlacement>();

    public TapjoyMediator(Partner partner, Context context) {
        super(partner, context);
    }

    /**
     * Placement from the latest rewarded load or prefetch; showRewardedAd plays this one.
     */
    private TJPlacement rewardPlacement;

    private TJPlacement interstitialPlacement;

    /**
     * Failure reasons passed as strings to the mediation listeners.
     */
    public static final String ERROR_CONNECT_FAILED = "e0";
    public static final String ERROR_NOT_READY = "e1";
    public static final String ERROR_VIDEO = "e2";
    public static final String ERROR_NOT_CONNECTED = "e3";
    public static final String ERROR_NO_DIRECT_PLAY = "e4";

    @Override
    public void clear() {
    }

    /**
     * Any Throwable from the user-id lookup or the SDK is logged and ignored, so init continues.
     */
    private void setTapjoyUserId(Context context) {
        try {
            // don't re-set if there's no userId to set
            if (!TextUtils.isEmpty(Chocolate.getUserId(context))) {
                Tapjoy.setUserID(Chocolate.getUserId(context));
            }
        } catch (Throwable e) {
            ChocolateLogger.e(LOG_TAG, "", e);
        }
    }

    /**
     * Used on the retry path of the load methods and by init without an Activity. The result is
     * only logged, so the ad request that triggered a reconnect has already been reported as
     * failed.
     */
    private void connectTapjoy(Context context, String sdkKey) {
        Hashtable connectFlags = new Hashtable();
        connectFlags.put(
                "TJC_OPTION_ENABLE_LOGGING",
                "false");
        // connect with the application context
        Tapjoy.connect(
                context.getApplicationContext(), sdkKey, connectFlags, new TJConnectListener() {
                    @Override
                    public void onConnectFailure() {
                        ChocolateLogger.d(LOG_TAG, "onConnectFailure");
                    }

                    @Override
                    public void onConnectSuccess() {
                        ChocolateLogger.d(LOG_TAG, "onConnectSuccess");
                    }
                });
    }

    /**
     * Initialize the Tapjoy sdk.
     */
    @Override
    public void init(final Context context, List<Partner> partners) {
        // Only an Activity context allows prefetching, because the SDK needs the Activity set
        // through setActivity.
        final boolean activityContext = context instanceof Activity;
        setTapjoyUserId(context);
        // without an activity, only connect; placements are prefetched when an activity is available.
        if (!Tapjoy.isConnected() && activityContext == false) {
            connectTapjoy(context, partners.get(0).getSdkKey());
            return;
        }
        if (Tapjoy.isConnected() || activityContext == false) {
            return;
        }
        String prefetchInterstitialAdPlacement = null;
        String prefetchRewardedVideoAdPlacement = null;
        // If several partners share a type, the last one's placement is the one prefetched.
        for (Partner partner : partners) {
            if (partner.getType().equals("rewardvideo")) {
                prefetchRewardedVideoAdPlacement = partner.getAdPlacement();
            } else if (partner.getType().equals("interstitial")) {
                prefetchInterstitialAdPlacement = partner.getAdPlacement();
            }
        }
        if (Tapjoy.isConnected() || activityContext == false) {
            return;
        }
        // Final copies are needed so the anonymous connect listener can read them.
        final String prefetchRewardedVideoAdPlacementFinal = prefetchRewardedVideoAdPlacement;
        final String prefetchInterstitialAdPlacementFinal = prefetchInterstitialAdPlacement;
        Hashtable connectFlags = new Hashtable();
        connectFlags.put(
                "TJC_OPTION_ENABLE_LOGGING",
                "false");
        // connect with the application context, then prefetch the placements
        Tapjoy.connect(
                context.getApplicationContext(), partners.get(0).getSdkKey(), connectFlags, new TJConnectListener() {
                    @Override
                    public void onConnectFailure() {
                        ChocolateLogger.d(LOG_TAG, "init. onConnectFailure");
                    }

                    @Override
                    public void onConnectSuccess() {
                        try {
                            ChocolateLogger.d(LOG_TAG, "init. onConnectSuccess");
                            // The cast holds because this code is reached only when init was given
                            // an Activity.
                            Tapjoy.setActivity((Activity) context);
                            // With both kinds present, the reward placement is requested first,
                            // and the interstitial is requested from the reward listener's
                            // onMediatorMissing. TapjoyListener calls that hook when the reward
                            // request finishes with no mediator attached.
                            if (prefetchRewardedVideoAdPlacementFinal != null && prefetchInterstitialAdPlacementFinal != null) {
                                // reuse the cached reward placement if its content is available
                                rewardPlacement = placementCache.get("rewardvideo" + "/" + prefetchRewardedVideoAdPlacementFinal);
                                // If a cached reward placement already has content, neither
                                // prefetch runs.
                                if (TapjoyMediator.this.rewardPlacement != null && TapjoyMediator.this.rewardPlacement.isContentAvailable()) {
                                    return;
                                }
                                // the interstitial is prefetched once the reward request finishes without a mediator
                                TapjoyListener rewardListener = new TapjoyListener(null, true) {
                                    @Override
                                    public void onMediatorMissing() {
                                        try {
                                            // init interstitial
                                            interstitialPlacement = Tapjoy.getPlacement(
                                                    prefetchInterstitialAdPlacementFinal, new TapjoyListener(null, false));
                                            interstitialPlacement.requestContent();
                                            placementCache.put("interstitial/" + prefetchInterstitialAdPlacementFinal, interstitialPlacement);
                                        } catch (Throwable t) {
                                            ChocolateLogger.e(LOG_TAG, "init with prefetch failed (2)", t);
                                        }
                                    }
                                };
                                rewardPlacement = Tapjoy.getPlacement(prefetchRewardedVideoAdPlacementFinal, rewardListener);
                                // launch the request (use the listener).
                                rewardPlacement.requestContent();
                                placementCache.put("rewardvideo" + "/" + prefetchRewardedVideoAdPlacementFinal, rewardPlacement);
                            } else if (prefetchInterstitialAdPlacementFinal != null) {
                                interstitialPlacement = Tapjoy.getPlacement(
                                        prefetchInterstitialAdPlacementFinal, new TapjoyListener(null, false));
                                interstitialPlacement.requestContent();
                                placementCache.put("interstitial" + "/" + prefetchInterstitialAdPlacementFinal, interstitialPlacement);
                            } else if (prefetchRewardedVideoAdPlacementFinal != null) {
                                rewardPlacement = Tapjoy.getPlacement(prefetchRewardedVideoAdPlacementFinal, new TapjoyListener(null, true));
                                rewardPlacement.requestContent();
                                placementCache.put("rewardvideo" + "/" + prefetchRewardedVideoAdPlacementFinal, rewardPlacement);
                            }
                        } catch (Throwable t) {
                            ChocolateLogger.e(LOG_TAG, "init with prefetch failed (1)", t);
                        }
                    }
                });
    }

    @Override
    public void loadInterstitialAd() {
        // When not connected, a reconnect starts and this request is failed at once with code 3
        // and ERROR_NOT_CONNECTED; a later load can then succeed.
        if (Tapjoy.isConnected() == false) {
            ChocolateLogger.w(LOG_TAG, "loadInterstitialAd. not connected to tapjoy.  will re-attempt.  no-fill this request.");
            connectTapjoy(mContext, mPartner.getSdkKey());
            // can't load an interstitial if tapjoy is not connected. so return back acknowledge this.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(this, null, 3, ERROR_NOT_CONNECTED);
            }
            return;
        }
        // mContext must be an Activity here; any other context makes this cast throw
        // ClassCastException.
        Tapjoy.setActivity((Activity) mContext);
        interstitialPlacement = placementCache.get(mPartner.getType() + "/" + mPartner.getAdPlacement());
        // are we prefetched to go?
        if (interstitialPlacement != null && interstitialPlacement.isContentReady()
                && interstitialPlacement.getListener() != null) {
            // The cast relies on every cached placement having been created with a TapjoyListener,
            // as every getPlacement call in this class does.
            TapjoyListener listener = (TapjoyListener)interstitialPlacement.getListener();
            // Rebinding the mediator makes the placement's later video and dismiss callbacks reach
            // this instance instead of being dropped.
            listener.setMediator(this);
            interstitialPlacement.setVideoListener(listener);
            ChocolateLogger.d(LOG_TAG, "loadInterstitialAd.  cached tapjoy ad available. " + mPartner.getAdPlacement());
            // call onload to notify parent that we have a ad.
            if (mInterstitialListener != null) {
                // Loaded is reported directly with a null placement, because the content request
                // finished earlier.
                mInterstitialListener.onInterstitialLoaded(this, null);
            }
        } else {
            ChocolateLogger.d(LOG_TAG, "loadInterstitialAd: " + mPartner.getAdPlacement());
            // For a new placement, onRequestSuccess later reports loaded or ERROR_NOT_READY
            // through this listener.
            TapjoyListener listener = new TapjoyListener(this, false);
            interstitialPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), listener);
            interstitialPlacement.setVideoListener(listener);
            // launch the request (use the listener).
            interstitialPlacement.requestContent();
            // The entry is cached before content arrives. A later load reuses it only once
            // isContentReady is true; otherwise a fresh placement replaces the entry.
            placementCache.put(mPartner.getType() + "/" + mPartner.getAdPlacement(), interstitialPlacement);
        }
    }

    @Override
    public void loadRewardedAd() {
        if (Tapjoy.isConnected() == false) {
            ChocolateLogger.w(LOG_TAG, "loadRewardedAd. not connected to tapjoy.  will re-attempt.  no-fill this request.");
            connectTapjoy(mContext, mPartner.getSdkKey());
            // can't load a rewarded ad if tapjoy is not connected. so return back acknowledge this.
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoFailed(this, null, 3, ERROR_NOT_CONNECTED);
            }
            return;
        }
        Tapjoy.setActivity((Activity) mContext);
        rewardPlacement = placementCache.get(mPartner.getType() + "/" + mPartner.getAdPlacement());
        // are we prefetched to go?
        if (rewardPlacement != null && rewardPlacement.isContentReady()
                && rewardPlacement.getListener() != null) {
            // Same reuse path as for interstitials, with the rewarded flag set on the cached
            // listener.
            TapjoyListener listener = (TapjoyListener)rewardPlacement.getListener();
            listener.setMediator(this);
            rewardPlacement.setVideoListener(listener);
            // listen for reward amount update (after we close).
            Tapjoy.setEarnedCurrencyListener(listener);
            ChocolateLogger.d(LOG_TAG, "loadRewardedAd.  cached tapjoy ad available. " + mPartner.getAdPlacement());
            // call onload to notify parent that we have a ad.
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoLoaded(this, null);
            }
        } else {
            ChocolateLogger.d(LOG_TAG, "loadRewardedAd: " + mPartner.getAdPlacement());
            TapjoyListener listener = new TapjoyListener(this, true);
            // listen for ad-ready events.
            rewardPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), listener);
            // The same listener handles request, video and currency events for this placement.
            rewardPlacement.setVideoListener(listener);
            // listen for reward amount update (after we close).
            Tapjoy.setEarnedCurrencyListener(listener);
            // launch the request (use the listener).
            rewardPlacement.requestContent();
            // Cached under the same type/name key the prefetch in init uses, so either path can
            // supply the next load.
            placementCache.put(mPartner.getType() + "/" + mPartner.getAdPlacement(), rewardPlacement);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void showBannerAd() {
    }

    @Override
    public void showInterstitialAd() {
        // Showing needs a ready placement from the latest load. The cache entry is removed so the
        // next load requests fresh content instead of reusing a shown one.
        if (interstitialPlacement != null && interstitialPlacement.isContentReady()) {
            interstitialPlacement.showContent();
            placementCache.remove(mPartner.getType() + "/" + mPartner.getAdPlacement());
        } else {
            ChocolateLogger.d(LOG_TAG, "No direct play video to show");
            if (mInterstitialListener != null) {
                // Reported as code 3 with ERROR_NO_DIRECT_PLAY when nothing ready was loaded.
                mInterstitialListener.onInterstitialFailed(this, null, 3, ERROR_NO_DIRECT_PLAY);
            }
        }
        // then become async and wait for the tapjoy callbacks to set the status and signal callbacks further down the chain.
    }

    @Override
    public void showPushdownAd() {
    }

    @Override
    public void showRewardedAd() {
        if (rewardPlacement != null && rewardPlacement.isContentReady()) {
            rewardPlacement.showContent();
            placementCache.remove(mPartner.getType() + "/" + mPartner.getAdPlacement());
        } else {
            ChocolateLogger.d(LOG_TAG, "No direct play video to show");
            if (mMediationRewardVideoListener != null) {
                // A rewarded show failure uses the shown-error callback with code 3 and no reason
                // string.
                mMediationRewardVideoListener.onRewardedVideoShownError(this, null, 3);
            }
        }
        // then become async and wait for the tapjoy callbacks to set the status and signal callbacks further down the chain.
    }

}
