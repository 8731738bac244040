/*
 * Tests FacebookMediator and its interstitial, rewarded and native listeners with the SDK's
 * AudienceNetworkAds under Robolectric. One Heard instance is wired into every listener field, so
 * each test asserts on a single ordered list of event strings plus the last ad that a loaded
 * callback delivered. The mediator's and the SDK's initialized flags, Cache and entryCache are
 * static and persist across calls. Tests call init explicitly only when the SDK should be started,
 * and they check that a fresh mediator with the same type and placement is served the cached ad
 * synchronously.
 */
package com.elviza.android.ads.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationNativeAdListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FacebookMediatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();
    /**
     * Error codes fed to the listeners' onError. The tests expect 1000 as failure code 2 with text
     * 1000, 1001 as code 0 with null text, 1002 as code 0 with text 1002, 2000 as code 1 with text
     * 2000, and 3001 as code 3 with text 3001.
     */
    private static final int[] CODES = {1000, 1001, 1002, 2000, 3001};

    /** Neither FacebookMediator nor the SDK is started. */
    @Before
    public void stopSdk() throws Exception {
        // Both flags are static, so without clearing them, init in one test would be skipped in
        // the next.
        unset(FacebookMediator.class);
        unset(AudienceNetworkAds.class);
    }

    private static void unset(Class<?> type) throws Exception {
        // Requires type to declare a static field named initialized; a null target works only for
        // a static field.
        field(type, "initialized").set(null, false);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * No init happens here, so the SDK stays stopped until a test calls init. adPlacement may be
     * null, which the tests use as the case of a missing id.
     */
    private FacebookMediator mediator(Context context, String type, String placement) throws Exception {
        FacebookMediator m = new FacebookMediator(new Partner(new JSONObject()
                .put("partnerName", "fb").put("type", type).put("adPlacement", placement)), context);
        m.mBannerListener = heard;
        m.mInterstitialListener = heard;
        m.mMediationRewardVideoListener = heard;
        m.nativeAdListener = heard;
        return m;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStartsTheSdkOnce() throws Exception {
        mediator(app, "banner", "f1").init(app, null);
        // init starts the SDK. After only the SDK's flag is cleared, init on another mediator does
        // not start it again, because the mediator's own static flag is still set.
        assertTrue(AudienceNetworkAds.isInitialized(app));
        unset(AudienceNetworkAds.class);
        mediator(app, "interstitial", "f1").init(app, null);
        assertFalse(AudienceNetworkAds.isInitialized(app));
    }

    @Test
    public void bannerIsLoadedCachedAndReusedOnTheSameActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookMediator noId = mediator(activity, "banner", null);
        noId.showBannerAd();
        FacebookMediator notStarted = mediator(activity, "banner", "f2");
        notStarted.mAdSize = AdSize.BANNER_320_50;
        notStarted.showBannerAd();
        // One failure, with code 1, is reported synchronously before the looper runs; the other,
        // with code 0, arrives only after idle.
        assertEquals(asList("bannerFailed 1 null"), heard);
        idle();
        assertEquals(asList("bannerFailed 1 null", "bannerFailed 0 null"), heard);

        heard.clear();
        notStarted.init(activity, null);
        AdSize[] sizes = {AdSize.BANNER_320_50, AdSize.LEADERBOARD_728_90, AdSize.MEDIUM_RECTANGLE_300_250, new AdSize(468, 60)};
        // Heights pair with sizes index by index: 320x50 gives 50, 728x90 gives 90, 300x250 gives
        // 250, and 468x60 also gives 50.
        int[] heights = {50, 90, 250, 50};
        for (int i = 0; i < sizes.length; i++) {
            FacebookMediator m = mediator(activity, "banner", "f2");
            m.mAdSize = sizes[i];
            m.mPlacement = "home";
            m.showBannerAd();
            idle();
            AdView view = (AdView) heard.ad;
            assertEquals(heights[i], view.getLayoutParams().height);
            // The loaded view is cached under the partner name, the size's string and the
            // placement.
            assertSame(view, Cache.getView("fb", sizes[i].toString(), "home"));

            FacebookMediator again = mediator(activity, "banner", "f2");
            again.mAdSize = sizes[i];
            again.mPlacement = "home";
            // Clearing ad first makes the next assertSame prove that the cached view was delivered
            // again synchronously, without idling.
            heard.ad = null;
            again.showBannerAd();
            assertSame(view, heard.ad);
        }
        ((View) heard.ad).performClick();
        // Each size gives two loaded events, the first load and then the cache hit, for eight in
        // all; the click is the ninth, at index 8.
        assertEquals(9, heard.size());
        assertEquals("bannerClicked", heard.get(8));
    }

    @Test
    public void nativeAdIsCachedAndRenderedInBothTemplates() throws Exception {
        mediator(app, "native", "f3").loadNativeAd();
        idle();
        // Loading before init fails after idle, with code 0 and null text.
        assertEquals(asList("nativeFailed 0 null"), heard);

        heard.clear();
        for (int template = 0; template < 2; template++) {
            FacebookMediator m = mediator(app, "native", "f3");
            m.template = template;
            m.mPlacement = "feed";
            // Only the first pass starts the SDK; on the second pass init finds the static flag
            // already set.
            m.init(app, null);
            m.loadNativeAd();
            idle();
            NativeAd ad = (NativeAd) heard.ad;
            // The native ad is cached under "native" plus the template number, so templates 0 and
            // 1 never share an entry.
            assertSame(ad, Cache.getAdObject("fb", "native" + template, "feed"));

            FacebookMediator again = mediator(app, "native", "f3");
            again.template = template;
            again.mPlacement = "feed";
            heard.ad = null;
            again.loadNativeAd();
            assertSame(ad, heard.ad);

            // The layout rendered by the second mediator must show the ad's advertiser name, body,
            // social context, call to action and sponsored label, in the order of the ids below.
            NativeAdLayout layout = (NativeAdLayout) again.renderNativeAdView();
            String[] texts = {ad.getAdvertiserName(), ad.getAdBodyText(), ad.getAdSocialContext(),
                    ad.getAdCallToAction(), ad.getSponsoredTranslation()};
            int[] ids = {R.id.primary, R.id.body, R.id.secondary, R.id.cta, R.id.ad_notification_view};
            for (int i = 0; i < ids.length; i++) {
                assertEquals(texts[i], ((TextView) layout.findViewById(ids[i])).getText().toString());
            }
            ViewGroup media = layout.findViewById(R.id.media_view_container);
            // Template 0 has no media container, and template 1's container holds exactly one
            // child.
            if (template == 0) {
                assertNull(media);
            } else {
                assertEquals(1, media.getChildCount());
            }
            layout.findViewById(R.id.cta).performClick();
        }
        // Each template yields a load, a cache hit and a click on the call-to-action view.
        assertEquals(asList("nativeLoaded", "nativeLoaded", "nativeClicked",
                "nativeLoaded", "nativeLoaded", "nativeClicked"), heard);
    }

    @Test
    public void interstitialAndRewardedLoadReuseAndShowOnce() throws Exception {
        // With a null placement, both types fail with code 1 and null text.
        mediator(app, "interstitial", null).loadInterstitialAd();
        mediator(app, "rewardvideo", null).loadRewardedAd();
        // The type string is the key in entryCache, so interstitial_f4 and rewardvideo_f4 are
        // separate entries.
        FacebookMediator interstitial = mediator(app, "interstitial_f4", "f4");
        interstitial.init(app, null);
        interstitial.loadInterstitialAd();
        FacebookMediator rewarded = mediator(app, "rewardvideo_f4", "f4");
        // The SDK was started by the interstitial's init above and stays started, so the rewarded
        // mediator needs no init of its own.
        rewarded.loadRewardedAd();
        idle();
        assertTrue(interstitial.isAdReadyToShow());
        assertTrue(rewarded.isAdReadyToShow());

        // The last loaded callback was the rewarded one, so ad holds the rewarded ad that the
        // fresh mediator must be served again.
        Object ad = heard.ad;
        FacebookMediator again = mediator(app, "rewardvideo_f4", "f4");
        again.loadRewardedAd();
        assertSame(ad, heard.ad);
        // entryCache is a static field read by reflection; showing an ad must remove the entry for
        // its type.
        Map<?, ?> entries = (Map<?, ?>) field(FacebookMediator.class, "entryCache").get(null);
        again.showRewardedAd();
        assertFalse(entries.containsKey("rewardvideo_f4"));

        again = mediator(app, "interstitial_f4", "f4");
        again.loadInterstitialAd();
        again.showInterstitialAd();
        assertFalse(entries.containsKey("interstitial_f4"));
        idle();
        // The rewarded show reports completion and dismissal but no shown event; the interstitial
        // reports shown and then dismissed.
        assertEquals(asList("iFailed 1 null", "rFailed 1 null", "iLoaded", "rLoaded", "rLoaded", "iLoaded",
                "rCompleted", "rDismissed", "iShown", "iDismissed"), heard);
    }

    @Test
    public void interstitialAndRewardedListenersMapSdkErrors() throws Exception {
        FacebookMediator m = mediator(app, "interstitial", "f4");
        // The listeners are built directly, without loading, to check how each SDK error code maps
        // to a failure code and text.
        FacebookInterstitialListener interstitial = new FacebookInterstitialListener(m, m.mPartner, heard);
        FacebookRewardedListener rewarded = new FacebookRewardedListener(m, m.mPartner, heard);
        for (int code : CODES) {
            interstitial.onError(null, new AdError(code, "e"));
            rewarded.onError(null, new AdError(code, "e"));
        }
        interstitial.onAdClicked(null);
        assertEquals(asList("iFailed 2 1000", "rFailed 2 1000", "iFailed 0 null", "rFailed 0 null",
                "iFailed 0 1002", "rFailed 0 1002", "iFailed 1 2000", "rFailed 1 2000",
                "iFailed 3 3001", "rFailed 3 3001", "iClicked"), heard);
    }

    @Test
    public void nativeAdListenerDeliversTheRenderedAdAsABanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookMediator m = mediator(activity, "banner", "f5");
        m.init(activity, null);
        NativeAd ad = new NativeAd(activity, "f5");
        FacebookNativeAdListener listener = new FacebookNativeAdListener(m, m.mPartner, heard, ad);
        // The listener is attached through the load config, and its loaded callback hands the
        // rendered native ad to the banner listener.
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build());
        idle();
        LinearLayout wrapper = (LinearLayout) heard.ad;
        // The wrapper fills the parent's width, while the ad inside it is 300 pixels tall.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, wrapper.getLayoutParams().width);
        assertEquals(300, wrapper.getChildAt(0).getLayoutParams().height);
        wrapper.getChildAt(0).performClick();
        for (int code : CODES) {
            listener.onError(ad, new AdError(code, "e"));
        }
        // The native listener maps errors the same way as the interstitial and rewarded listeners,
        // but reports them through onBannerAdFailed.
        assertEquals(asList("bannerLoaded", "bannerClicked", "bannerFailed 2 1000", "bannerFailed 0 null",
                "bannerFailed 0 1002", "bannerFailed 1 2000", "bannerFailed 3 3001"), heard);
    }

    /** Records what the app hears, and the last ad delivered. */
    static class Heard extends ArrayList<String> implements MediationBannerListener,
            MediationInterstitialListener, MediationRewardVideoListener, MediationNativeAdListener {
        /**
         * Set only by the loaded callbacks. clear() empties the events but leaves ad, which is why
         * tests null it before checking for a cache hit.
         */
        Object ad;

        void add(String event, Object ad) {
            add(event);
            this.ad = ad;
        }

        public void onBannerAdLoaded(Mediator m, Object ad) { add("bannerLoaded", ad); }
        public void onBannerAdFailed(Mediator m, View v, int code, String text) { add("bannerFailed " + code + " " + text); }
        public void onBannerAdClicked(Mediator m, View v) { add("bannerClicked"); }
        public void onBannerAdClosed(Mediator m, View v) { add("bannerClosed"); }
        public void onInterstitialLoaded(Mediator m, Object ad) { add("iLoaded", ad); }
        public void onInterstitialFailed(Mediator m, Object ad, int code, String text) { add("iFailed " + code + " " + text); }
        public void onInterstitialShown(Mediator m, Object ad) { add("iShown"); }
        public void onInterstitialClicked(Mediator m, Object ad) { add("iClicked"); }
        public void onInterstitialDismissed(Mediator m, Object ad) { add("iDismissed"); }
        public void onRewardedVideoLoaded(Mediator m, Object ad) { add("rLoaded", ad); }
        public void onRewardedVideoFailed(Mediator m, Object ad, int code, String text) { add("rFailed " + code + " " + text); }
        public void onRewardedVideoShown(Mediator m, Object ad) { add("rShown"); }
        public void onRewardedVideoShownError(Mediator m, Object ad, int code) { add("rShownError"); }
        public void onRewardedVideoCompleted(Mediator m, Object ad) { add("rCompleted"); }
        public void onRewardedVideoDismissed(Mediator m, Object ad) { add("rDismissed"); }
        public void onNativeAdLoaded(Mediator m, Object ad) { add("nativeLoaded", ad); }
        public void onNativeAdFailed(Mediator m, int code, String text) { add("nativeFailed " + code + " " + text); }
        public void onNativeAdClicked(Mediator m) { add("nativeClicked"); }
    }
}
