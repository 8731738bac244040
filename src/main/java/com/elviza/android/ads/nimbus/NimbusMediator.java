/*
 * Connects one ad source to the Mediator base class and reports each outcome to the interstitial,
 * rewarded, banner and pre-roll listeners it inherits from Mediator. Each load method checks Cache
 * first and calls adLoader.a only on a miss. A successful response is cached for LIFETIME, and the
 * partner's yield and bidder are set from its bid_in_cents and network. The show and render
 * methods read that same Cache entry back. Interstitial and rewarded ads open
 * NimbusFullscreenAdActivity and follow it through a local broadcast receiver, while banners,
 * native views and pre-rolls are drawn into view groups here; init does its setup once per process
 * behind a static flag.
 */
package com.elviza.android.ads.nimbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c.b.c_2;
import c.b.e_2;
import c.b.k.a.a;
import c.b.l.f_2;
import c.b.m.d_2;
import c.b.m.g_2;

import com.valtator.render.FANAdRenderer;
import com.valtator.render.StaticAdRenderer;
import com.valtator.render.VideoAdRenderer;
import com.elviza.android.ads.AdRequest;
import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.ElviZaAds;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import java.util.List;

public class NimbusMediator extends Mediator {

    /**
     * Status of the current state of the video ad.
     */
    public static final String EVENT_IMPRESSION = "impression";
    /**
     * These names arrive in EXTRA_EVENT_NAME on ACTION_NIMBUS_EVENT broadcasts, and eventReceiver
     * switches on them; a name not listed here falls through the switch and has no effect.
     */
    public static final String EVENT_DESTROYED = "destroyed";
    public static final String EVENT_COMPLETED = "completed";
    public static final String EVENT_CLICKED = "clicked";
    public static final String EVENT_ERROR = "error";
    /**
     * The first two keys are read from broadcasts by eventReceiver; the last three are written by
     * launchFullscreenAd into the intent that starts the fullscreen activity.
     */
    public static final String EXTRA_EVENT_NAME = "event_name";
    public static final String EXTRA_EVENT_ERROR_CODE = "event_error_code";
    public static final String EXTRA_IS_REWARDED = "isRewarded";
    public static final String EXTRA_PARTNER_NAME = "partnerName";
    public static final String EXTRA_IS_FACEBOOK = "isFacebook";

    /**
     * 1000 × 60 × 60 = 3,600,000, one hour in milliseconds; every Cache.putAdObject call in this
     * class passes it as the entry's lifetime.
     */
    public static final long LIFETIME = 1000 * 60 * 60L;
    /**
     * One instance per mediator, shared by all three load methods and showBannerAd; each call
     * passes its own listener, so each response reaches the callbacks of the request that made it.
     */
    private final e_2 adLoader = new e_2();
    /**
     * Static, so only the first init on any NimbusMediator in the process does the setup; every
     * later call, on any instance, logs and returns.
     */
    private static boolean initialized;
    private static final String TAG = "NimbusMediator";
    /**
     * Set only when a pre-roll finishes rendering in showPreRollAd; pause, resume and clear act on
     * it and do nothing while it is still null.
     */
    private f_2 renderer;
    /**
     * The single action eventReceiver is registered for; broadcasts with any other action never
     * reach it.
     */
    public static final String ACTION_NIMBUS_EVENT = "com.elviza.android.ads.nimbus.nimbusEvent";

    /**
     * launchFullscreenAd registers this receiver just before the fullscreen activity starts, and
     * the receiver unregisters itself on a destroyed or error event, which ends the subscription
     * for that show.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getStringExtra(EXTRA_EVENT_NAME);
            // A broadcast without an event name is logged and ignored, and the receiver stays
            // registered.
            if (eventName == null) {
                ChocolateLogger.e(TAG, "onReceive.  eventName is null.");
                return;
            }

            switch (eventName) {
                case EVENT_CLICKED:
                    // Clicks are forwarded only for interstitials, so a click during a rewarded
                    // video is dropped; completion, in the next case, is forwarded only for
                    // rewarded videos.
                    if (!isRewardedVideo()) {
                        ChocolateLogger.i(TAG, "onInterstitialClicked");
                        mInterstitialListener.onInterstitialClicked(NimbusMediator.this, null);
                    }
                    break;
                case EVENT_COMPLETED:
                    if (isRewardedVideo()) {
                        ChocolateLogger.i(TAG, "onRewardedVideoCompleted");
                        mMediationRewardVideoListener.onRewardedVideoCompleted(NimbusMediator.this, null);
                    }
                    break;
                case EVENT_IMPRESSION:
                    if (isRewardedVideo()) {
                        ChocolateLogger.i(TAG, "onRewardedVideoShown");
                        mMediationRewardVideoListener.onRewardedVideoShown(NimbusMediator.this, null);
                    } else {
                        ChocolateLogger.i(TAG, "onInterstitialShown");
                        mInterstitialListener.onInterstitialShown(NimbusMediator.this, null);
                    }

                    break;
                case EVENT_DESTROYED:
                    // Destroyed is a terminal event, so the receiver is removed before the dismiss
                    // callback; a later show registers it again through launchFullscreenAd.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(eventReceiver);
                    if (isRewardedVideo()) {
                        ChocolateLogger.i(TAG, "onRewardedVideoDismissed");
                        mMediationRewardVideoListener.onRewardedVideoDismissed(NimbusMediator.this, null);
                    } else {
                        ChocolateLogger.i(TAG, "onInterstitialDismissed");
                        mInterstitialListener.onInterstitialDismissed(NimbusMediator.this, null);
                    }

                    break;
                case EVENT_ERROR:
                    String errorCode = intent.getStringExtra(EXTRA_EVENT_ERROR_CODE);
                    // Errors are terminal as well; errorCode is whatever string the broadcast
                    // carried and is null when the extra is absent.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(eventReceiver);

                    if (isRewardedVideo()) {
                        ChocolateLogger.i(TAG, "onRewardedVideoFailed errorCode: " + errorCode);
                        // The numeric code is always 3 on this path, and the broadcast's string is
                        // passed alongside it unchanged.
                        mMediationRewardVideoListener.onRewardedVideoFailed(
                                NimbusMediator.this, null, 3, errorCode);
                    } else {
                        ChocolateLogger.i(TAG, "onInterstitialFailed errorCode: " + errorCode);
                        mInterstitialListener.onInterstitialFailed(NimbusMediator.this, null, 3, errorCode);
                    }
                    break;
            }
        }
    };

    public NimbusMediator(Partner partner, Context context) {
        super(partner, context);
    }

    @Override
    public void clear() {
        // Stops only the pre-roll renderer kept in renderer; views made by renderNativeAdView are
        // not tracked here.
        if (renderer != null) {
            renderer.stop();
        }
    }

    @Override
    public void init(Context mContext, List<Partner> partners) {
        ChocolateLogger.i(TAG, "init");
        // The flag is set before any setup step, so if a step below throws, later calls still
        // return early and setup is not retried.
        if (!initialized) {
            initialized = true;
        } else {
            return;
        }
        AdRequest adRequest = new AdRequest(mContext);
        a appInfo = new a();

        appInfo.name = adRequest.getAppName();
        appInfo.bundle = adRequest.getAppBundle();
        appInfo.domain = adRequest.getAppDomain();
        appInfo.storeurl = adRequest.getAppStoreUrl();
        // Domain and bundle fall back to the package name when AdRequest gives null; for example,
        // a null domain in an app packaged as com.example.app yields domain com.example.app. The
        // name and store URL have no fallback.
        appInfo.domain = appInfo.domain != null ? appInfo.domain : mContext.getPackageName();
        appInfo.bundle = appInfo.bundle != null ? appInfo.bundle : mContext.getPackageName();
        ChocolateLogger.w(TAG, "init. name: " + appInfo.name
                + " bundle: " + appInfo.bundle + " domain: " + appInfo.domain
                + " storeUrl: " + appInfo.storeurl);

        e_2.b(appInfo);

        // Fallback credentials, used when no partner supplies a complete set.
        String appKey = "dev-publisher";
        String apiKey = "YOUR_NIMBUS_API_KEY";
        // Stays empty unless a partner supplies a complete set, and is passed to d_2.a_4.a below
        // in either case.
        String skAdNetworkId = "";

        // The first partner that passes the bracket checks and has a non-empty app key, API key
        // and app id wins, and break ignores the rest. For example, with A lacking an app id and B
        // and C both complete, B's values are used.
        for (Partner partner : partners) {
            // A key marked with square brackets at either end is treated as not filled in, so the
            // partner is logged and skipped instead of being used.
            if (partner.getAppKey().startsWith("[") || partner.getAppKey().endsWith("[")) {
                ChocolateLogger.w(TAG, "invalid values. appKey: " + partner.getAppKey());
                continue;
            }
            if (partner.getApiKey().startsWith("[") || partner.getApiKey().endsWith("]")) {
                ChocolateLogger.w(TAG, "invalid values. appKey: " + partner.getAppKey());
                continue;
            }

            if (!TextUtils.isEmpty(partner.getAppKey()) && !TextUtils.isEmpty(partner.getApiKey())
                    && !TextUtils.isEmpty(partner.getAppId())) {
                appKey = partner.getAppKey();
                apiKey = partner.getApiKey();
                skAdNetworkId = partner.getAppId();
                break;
            }
        }

        // Both branches make the same c.b.a.i call with the chosen keys. Test mode also installs a
        // log callback that forwards every message to ChocolateLogger under the tag NimbusLogger,
        // and then calls c.b.a.p(true).
        if (ElviZaAds.isTestModeEnabled()) {
            c.b.a.i(mContext, appKey, apiKey);
            c.b.a.a(new c.b.a.a_2() {
                @Override
                public void log(int level, @NonNull String message) {
                    ChocolateLogger.i("NimbusLogger", message);

                }
            });
            c.b.a.p(true);
        } else {
            c.b.a.i(mContext, appKey, apiKey);
        }
        // Runs in both modes with the application context rather than the passed context, after
        // the c.b.a.i call.
        d_2.a_4.a(mContext.getApplicationContext(), skAdNetworkId);

        ChocolateLogger.i(TAG, "init.  appKey: " + appKey
                + " appId: " + skAdNetworkId);

    }

    @Override
    public int minSDKIntVersion() {
        return 19;
    }

    @Override
    public boolean isAdReadyToShow() {
        // For interstitial and rewardvideo partners, being ready means a cached response exists
        // under the (partner name, type, "") key that the load methods write; other types defer to
        // Mediator.
        if (mPartner != null && (mPartner.getType().equals("interstitial")
                || mPartner.getType().equals("rewardvideo"))) {
            return hasCachedAd();
        }
        return super.isAdReadyToShow();
    }

    @Override
    public boolean isBannerSupported() {
        // Only 300x250 and 320x50 are accepted; any other size, 728x90 included, returns false.
        if (mAdSize.getWidth() == 300 && mAdSize.getHeight() == 250) {
            return true;
        }
        return mAdSize.getWidth() == 320 && mAdSize.getHeight() == 50;
    }

    @Override
    public void loadInterstitialAd() {
        // A cache hit reports the ad as loaded at once with no network request, and leaves the
        // entry in place for showInterstitialAd. The yield is bid_in_cents / 100, so 150 cents
        // becomes 1.5.
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), mPartner.getType(), "");
        if (nimbusResponse != null) {
            ChocolateLogger.i(TAG, "loadNimbusInterstitialAd found in cache.");
            mPartner.setYield(nimbusResponse.bid_in_cents / 100.0f, nimbusResponse.network);
            mPartner.setBidder(nimbusResponse.network);
            mInterstitialListener.onInterstitialLoaded(this, nimbusResponse);
            return;
        }
        // When no placement is set, the partner type is used as the placement, for example
        // "interstitial".
        String placement = mPlacement;

        if (TextUtils.isEmpty(placement)) {
            placement = mPartner.getType();
        }
        // The response is cached under the same (partner name, type, "") key that hasCachedAd and
        // showInterstitialAd read.
        adLoader.a(mContext, c.b.m.e_2.d(placement), new e_2.a() {

            @Override
            public void onAdResponse(g_2 adResponse) {
                ChocolateLogger.i(TAG, "interstitial onAdResponse network: "
                        + adResponse.network + " yield: " + (adResponse.bid_in_cents / 100f));
                mPartner.setYield(adResponse.bid_in_cents / 100f, adResponse.network);
                mPartner.setBidder(adResponse.network);
                Cache.putAdObject(mPartner.getPartnerName(), mPartner.getType(),
                        "", adResponse, LIFETIME);
                mInterstitialListener.onInterstitialLoaded(NimbusMediator.this, adResponse);
            }

            @Override
            public void onError(c.b.g_2 error) {
                ChocolateLogger.i(TAG, "loadNimbusInterstitialAd onError: " + error);
                // The numeric code is the ordinal of error.a, and the string comes from
                // getErrorCodeString, which gives null for a no-bid error.
                mInterstitialListener.onInterstitialFailed(
                        NimbusMediator.this, null, error.a.ordinal(), getErrorCodeString(error));
            }

            @Override
            public void onAdRendered(f_2 adRenderer) {
                ChocolateLogger.i(TAG, "loadNimbusInterstitialAd onAdRendered");
            }
        });
    }

    @Override
    public void loadPreRollAd() {
        // The cache key joins the type with mAdSize's string form, so each ad size gets its own
        // entry per partner and placement.
        String adKey = mPartner.getType() + "-" + mAdSize;
        String placement = mPlacement;

        // The adKey fallback applies only to the request placement; the cache lookup and store
        // below still use mPlacement as it is.
        if (TextUtils.isEmpty(placement)) {
            placement = adKey;
        }

        ChocolateLogger.i(TAG, "loadPreRollAd " + placement);
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), adKey,
                mPlacement);

        if (nimbusResponse != null) {
            ChocolateLogger.i(TAG, "loadPreRollAd found cached nimbusResponse. " + placement);
            mPartner.setYield(nimbusResponse.bid_in_cents / 100.0f,
                    nimbusResponse.network);
            mPartner.setBidder(nimbusResponse.network);
            mPrerollVideoListener.onPrerollAdLoaded(this, nimbusResponse);
        } else {
            // Built with c.b.m.e_2.f, the same call loadRewardedAd uses, and unlike the d call
            // made for interstitials.
            adLoader.a(mContext, c.b.m.e_2.f(placement), new e_2.a() {

                @Override
                public void onAdResponse(g_2 adResponse) {
                    ChocolateLogger.i(TAG, adKey + " preroll onAdResponse network: "
                            + adResponse.network + " yield: " + (adResponse.bid_in_cents / 100f));
                    mPartner.setYield(adResponse.bid_in_cents / 100f, adResponse.network);
                    mPartner.setBidder(adResponse.network);
                    // Stored under adKey and mPlacement, which is exactly the key showPreRollAd
                    // reads and then removes.
                    Cache.putAdObject(mPartner.getPartnerName(), adKey,
                            mPlacement, adResponse, LIFETIME);
                    mPrerollVideoListener.onPrerollAdLoaded(NimbusMediator.this, adResponse);
                }

                @Override
                public void onError(c.b.g_2 error) {
                    ChocolateLogger.i(TAG, adKey + " loadPreRollAd onError: " + error);
                    mPrerollVideoListener.onPrerollAdFailed(
                            NimbusMediator.this, null, error.a.ordinal(), getErrorCodeString(error));
                }

                @Override
                public void onAdRendered(f_2 adRenderer) {
                    ChocolateLogger.i(TAG, adKey + " loadPreRollAd onAdRendered");
                }
            });
        }
    }

    @Override
    public void loadRewardedAd() {
        // Uses the same key shape as the interstitial path, so the two entries differ only by
        // partner type.
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), mPartner.getType(), "");
        if (nimbusResponse != null) {
            ChocolateLogger.i(TAG, "loadRewardedAd found in cache.");
            mPartner.setYield(nimbusResponse.bid_in_cents / 100.0f, nimbusResponse.network);
            mPartner.setBidder(nimbusResponse.network);
            mMediationRewardVideoListener.onRewardedVideoLoaded(this, nimbusResponse);
            return;
        }

        String placement = mPlacement;

        if (TextUtils.isEmpty(placement)) {
            placement = mPartner.getType();
        }
        adLoader.a(mContext, c.b.m.e_2.f(placement), new e_2.a() {

            @Override
            public void onAdResponse(g_2 adResponse) {
                ChocolateLogger.i(TAG, "rewarded onAdResponse network: "
                        + adResponse.network + " yield: " + (adResponse.bid_in_cents / 100f));
                mPartner.setYield(adResponse.bid_in_cents / 100f, adResponse.network);
                mPartner.setBidder(adResponse.network);
                Cache.putAdObject(mPartner.getPartnerName(), mPartner.getType(),
                        "", adResponse, LIFETIME);
                mMediationRewardVideoListener.onRewardedVideoLoaded(NimbusMediator.this, adResponse);
            }

            @Override
            public void onError(c.b.g_2 error) {
                ChocolateLogger.i(TAG, "loadRewardedAd onError: " + error);
                mMediationRewardVideoListener.onRewardedVideoFailed(
                        NimbusMediator.this, null, error.a.ordinal(), getErrorCodeString(error));
            }

            @Override
            public void onAdRendered(f_2 adRenderer) {
                ChocolateLogger.i(TAG, "loadRewardedAd onAdRendered");
            }
        });
    }

    @Override
    public void pause() {
        String adKey = mPartner.getType() + "-" + mAdSize;
        ChocolateLogger.i(TAG, "pause " + adKey);
        // Pausing reaches only a rendered pre-roll; before one has rendered, only the log line
        // runs.
        if (renderer != null) {
            renderer.stop();
        }
    }

    @Override
    public View renderNativeAdView() {
        final String adKey = mPartner.getType() + "-" + mAdSize;
        ChocolateLogger.i(TAG, "renderNativeAdView. " + adKey);
        // Reads the entry that showBannerAd stores under the same adKey and mPlacement. It returns
        // null when that entry is missing or has expired after LIFETIME.
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), adKey,
                mPlacement);

        if (nimbusResponse == null) {
            ChocolateLogger.w(TAG, "renderNativeAdView. failed. nimbusResponse removed from cache.");
            return null;
        }

        // This listener forwards only errors, to the banner listener; the response and render
        // callbacks only log.
        e_2.a adListener = new e_2.a() {

            @Override
            public void onAdResponse(g_2 adResponse) {
                ChocolateLogger.i(TAG, adKey + " renderNativeAdView onAdResponse");
            }

            @Override
            public void onError(c.b.g_2 error) {
                ChocolateLogger.i(TAG, adKey + " renderNativeAdView onError: " + error);
                mBannerListener.onBannerAdFailed(
                        NimbusMediator.this, null, error.a.ordinal(), getErrorCodeString(error));
            }

            // Unlike the pre-roll path, the rendered object is not kept in renderer, so pause and
            // resume do not reach views made here.
            @Override
            public void onAdRendered(f_2 adRenderer) {
                ChocolateLogger.i(TAG, adKey + " renderNativeAdView onAdRendered");
            }
        };
        FrameLayout frameLayout = new FrameLayout(mContext);
        renderAd(nimbusResponse, frameLayout, adListener);
        // The entry is removed right after rendering starts, so each cached response fills at most
        // one view; a second call returns null until showBannerAd caches a new response.
        Cache.removeAdObject(mPartner.getPartnerName(), adKey, mPlacement);
        return frameLayout;
    }

    @Override
    public void resume() {
        String adKey = mPartner.getType() + "-" + mAdSize;
        ChocolateLogger.i(TAG, "resume " + adKey);
        // Restarts the pre-roll renderer kept by showPreRollAd; nothing happens before one has
        // rendered.
        if (renderer != null) {
            renderer.start();
        }
    }

    @Override
    public void showBannerAd() {
        String adKey = mPartner.getType() + "-" + mAdSize;
        String placement = mPlacement;

        // As in loadPreRollAd, the fallback placement is used only for the request, while the
        // cache calls use mPlacement.
        if (TextUtils.isEmpty(placement)) {
            placement = adKey;
        }

        ChocolateLogger.i(TAG, "showBannerAd " + placement);
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), adKey,
                mPlacement);

        // On a hit the banner is only reported as loaded; drawing it happens later in
        // renderNativeAdView, which consumes this entry.
        if (nimbusResponse != null) {
            ChocolateLogger.i(TAG, "showBannerAd found cached nimbusResponse. " + placement);
            mPartner.setYield(nimbusResponse.bid_in_cents / 100.0f, nimbusResponse.network);
            mPartner.setBidder(nimbusResponse.network);
            mBannerListener.onBannerAdLoaded(this, nimbusResponse);
            return;
        }
        e_2.a adListener = new e_2.a() {

            @Override
            public void onAdResponse(g_2 adResponse) {
                ChocolateLogger.i(TAG, adKey + " makeRequest onAdResponse "
                        + mAdSize + " network: " + adResponse.network
                        + " yield: " + (adResponse.bid_in_cents / 100f));
                mPartner.setYield(adResponse.bid_in_cents / 100f, adResponse.network);
                mPartner.setBidder(adResponse.network);
                Cache.putAdObject(mPartner.getPartnerName(), adKey,
                        mPlacement, adResponse, LIFETIME);
                mBannerListener.onBannerAdLoaded(NimbusMediator.this, adResponse);
            }

            @Override
            public void onError(c.b.g_2 error) {
                ChocolateLogger.i(TAG, adKey + " makeRequest onError: " + error);
                mBannerListener.onBannerAdFailed(
                        NimbusMediator.this, null, error.a.ordinal(), getErrorCodeString(error));
            }

            @Override
            public void onAdRendered(f_2 adRenderer) {
                ChocolateLogger.i(TAG, adKey + " makeRequest onAdRendered");
            }
        };
        // The size goes through toNimbusAdSize, so an unmatched size is requested as
        // BANNER_320_50.
        adLoader.a(mContext, c.b.m.e_2.c(placement, toNimbusAdSize(mAdSize), 0), adListener);
    }

    @Override
    public void showInterstitialAd() {
        // A missing entry fails with code 3 and a null string. Otherwise the fullscreen activity
        // opens, with the Facebook flag set when the response's network equals "facebook" ignoring
        // case.
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), mPartner.getType(), "");
        if (nimbusResponse == null) {
            ChocolateLogger.e(TAG, " showInterstitialAd. nimbusResponse not in cache.");
            mInterstitialListener.onInterstitialFailed(NimbusMediator.this,
                    null, 3, null);
            return;
        } else {
            launchFullscreenAd(false,
                    nimbusResponse.network().equalsIgnoreCase("facebook"));
        }
    }

    @Override
    public void showPreRollAd(@NonNull final ViewGroup viewGroup) {
        final String adKey = mPartner.getType() + "-" + mAdSize;
        ChocolateLogger.i(TAG, "showPreRollAd. " + adKey);
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), adKey,
                mPlacement);
        if (nimbusResponse == null) {
            ChocolateLogger.e(TAG, " showPreRollAd. nimbusResponse not in cache.");
            mPrerollVideoListener.onPrerollAdFailed(NimbusMediator.this, null, 3, null);
            return;
        }

        // Clears any earlier content so the video is the only child of the container.
        viewGroup.removeAllViews();
        new VideoAdRenderer().render(nimbusResponse, viewGroup, new e_2.a() {

            @Override
            public void onAdResponse(g_2 adResponse) {
                ChocolateLogger.i(TAG, adKey + " onAdResponse");
            }

            @Override
            public void onError(c.b.g_2 error) {
                ChocolateLogger.i(TAG, adKey + " onError: " + error);
                mPrerollVideoListener.onPrerollAdFailed(
                        NimbusMediator.this, null, error.a.ordinal(), getErrorCodeString(error));

            }

            @Override
            public void onAdRendered(f_2 adRenderer) {
                ChocolateLogger.i(TAG, adKey + " onAdRendered");
                // Keeping the renderer lets pause, resume and clear control this video; playback
                // starts as soon as rendering finishes.
                renderer = adRenderer;
                adRenderer.start();

                // completed belongs to this listener, so the once-only completion rule covers this
                // single render.
                adRenderer.b().add(new f_2.a() {
                    private boolean completed;

                    @Override
                    public void onAdEvent(c.b.l.g_2 adEvent) {
                        ChocolateLogger.i(TAG, adKey + " onAdEvent: " + adEvent);
                        // COMPLETED and DESTROYED are both reported as completion, but only the
                        // first of them, so a video that finishes and is then destroyed reaches
                        // onPrerollAdCompleted once.
                        if ((adEvent == c.b.l.g_2.COMPLETED || adEvent == c.b.l.g_2.DESTROYED) && !completed) {
                            completed = true;
                            mPrerollVideoListener.onPrerollAdCompleted(
                                    NimbusMediator.this, viewGroup);
                        } else if (adEvent == c.b.l.g_2.CLICKED) {
                            mPrerollVideoListener.onPrerollAdClicked(
                                    NimbusMediator.this, viewGroup);
                        } else if (adEvent == c.b.l.g_2.IMPRESSION) {
                            mPrerollVideoListener.onPrerollAdShown(
                                    NimbusMediator.this, viewGroup);
                        }
                    }

                    @Override
                    public void onError(c.b.g_2 error) {
                        ChocolateLogger.i(TAG, adKey + " onError: " + error);
                        // Errors during playback are always reported with code 6, while errors
                        // from the render call itself pass the error type's ordinal.
                        mPrerollVideoListener.onPrerollAdFailed(
                                NimbusMediator.this, null, 6, getErrorCodeString(error));
                    }
                });
            }
        });
        // Removal happens right after the render call, whether or not rendering later fails, so a
        // cached pre-roll response is shown once at most.
        Cache.removeAdObject(mPartner.getPartnerName(), adKey, mPlacement);
    }

    @Override
    public void showPushdownAd() {
    } // we don't support this type of ad.

    @Override
    public void showRewardedAd() {
        // Same flow as showInterstitialAd, except that a miss goes to the rewarded listener and
        // the activity is told the ad is rewarded.
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(), mPartner.getType(), "");
        if (nimbusResponse == null) {
            ChocolateLogger.e(TAG, " showRewardedAd. nimbusResponse not in cache.");
            mMediationRewardVideoListener.onRewardedVideoFailed(NimbusMediator.this,
                    null, 3, null);
            return;
        } else {
            launchFullscreenAd(true,
                    nimbusResponse.network().equalsIgnoreCase("facebook"));
        }
    }

    private boolean isRewardedVideo() {
        // Exact, case-sensitive match; any other type, "interstitial" included, takes the
        // interstitial branches in eventReceiver.
        return mPartner.getType().equals("rewardvideo");
    }

    private c.b.k.a.f_2 toNimbusAdSize(AdSize inAdSize) {
        // Sizes must match exactly; any other size, such as 468x60, falls through to
        // BANNER_320_50.
        if (inAdSize.getWidth() == 320 && inAdSize.getHeight() == 50) {
            return c.b.k.a.f_2.BANNER_320_50;
        }
        if (inAdSize.getWidth() == 300 && inAdSize.getHeight() == 250) {
            return c.b.k.a.f_2.LETTERBOX;
        }
        if (inAdSize.getWidth() == 728 && inAdSize.getHeight() == 90) {
            return c.b.k.a.f_2.LEADERBOARD;
        }
        return c.b.k.a.f_2.BANNER_320_50;
    }

    // Null for a no-bid error, otherwise the ordinal of the error type.
    public static String getErrorCodeString(@NonNull c.b.g_2 in) {
        // For example, an error whose type has ordinal 2 gives "2", while NO_BID gives null.
        // Listeners therefore still get the numeric ordinal but no string code when there was no
        // bid.
        if (in.a != sdk.core.AdError.Type.NO_BID) {
            return "" + in.a.ordinal();
        }
        return null;
    }

    private void renderAd(@NonNull c_2 ad,
                          @NonNull ViewGroup viewGroup,
                          e_2.a listener) {
        // The network is compared ignoring case, so "Facebook" or "FACEBOOK" goes to
        // FANAdRenderer, and every other network goes to StaticAdRenderer.
        if (ad.network().equalsIgnoreCase("facebook")) {
            new FANAdRenderer().render(ad, viewGroup, listener);
        } else {
            new StaticAdRenderer().render(ad, viewGroup, listener);
        }
    }

    private boolean hasCachedAd() {
        // Checks only the (partner name, type, "") key that the interstitial and rewarded paths
        // use; banner and pre-roll entries are keyed differently and are not seen here.
        g_2 nimbusResponse = (g_2) Cache.getAdObject(mPartner.getPartnerName(),
                mPartner.getType(), "");
        return nimbusResponse != null;
    }

    private void launchFullscreenAd(boolean isRewarded, boolean isFacebook) {
        // Registration comes before startActivity so that events broadcast as soon as the activity
        // starts still reach eventReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(eventReceiver,
                new IntentFilter(ACTION_NIMBUS_EVENT));
        // The activity receives three things: whether the ad is rewarded, the partner name, and
        // whether the network is Facebook.
        Intent intent = new Intent(mContext, NimbusFullscreenAdActivity.class);
        intent.putExtra(EXTRA_IS_REWARDED, isRewarded);
        intent.putExtra(EXTRA_PARTNER_NAME, mPartner.getPartnerName());
        intent.putExtra(EXTRA_IS_FACEBOOK, isFacebook);
        mContext.startActivity(intent);
    }
}
