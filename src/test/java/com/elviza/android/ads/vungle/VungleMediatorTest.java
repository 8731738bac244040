/*
 * Tests VungleMediator's interstitial, rewarded and banner flows against a Vungle SDK initialized
 * through init(), which builds a mediator on the Application with one partner per given id. A
 * single Heard object listens for all three formats, so each test checks the exact order of
 * callbacks across calls in one list. Tests call idle() after loads and shows because many
 * callbacks are posted to the main looper. The banner tests cover caching, one-time rendering,
 * cleanup on detach and the mapping from AdSize to Vungle sizes.
 */
package com.elviza.android.ads.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.Vungle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VungleMediatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();

    /**
     * Implementing all three listener interfaces in one object keeps every callback in one ordered
     * list; failures record only the code, not the text.
     */
    static class Heard implements MediationBannerListener, MediationInterstitialListener, MediationRewardVideoListener {
        final List<String> list = new ArrayList<>();
        public void onBannerAdLoaded(Mediator m, Object ad) { list.add("loaded"); }
        public void onBannerAdFailed(Mediator m, View v, int code, String text) { list.add("failed " + code); }
        public void onBannerAdClicked(Mediator m, View v) { list.add("clicked"); }
        public void onBannerAdClosed(Mediator m, View v) { list.add("closed"); }
        public void onInterstitialLoaded(Mediator m, Object ad) { list.add("loaded"); }
        public void onInterstitialFailed(Mediator m, Object ad, int code, String text) { list.add("failed " + code); }
        public void onInterstitialShown(Mediator m, Object ad) { list.add("shown"); }
        public void onInterstitialClicked(Mediator m, Object ad) { list.add("clicked"); }
        public void onInterstitialDismissed(Mediator m, Object ad) { list.add("dismissed"); }
        public void onRewardedVideoLoaded(Mediator m, Object ad) { list.add("loaded"); }
        public void onRewardedVideoFailed(Mediator m, Object ad, int code, String text) { list.add("failed " + code); }
        public void onRewardedVideoShown(Mediator m, Object ad) { list.add("shown"); }
        public void onRewardedVideoShownError(Mediator m, Object ad, int code) { list.add("shownError " + code); }
        public void onRewardedVideoCompleted(Mediator m, Object ad) { list.add("completed"); }
        public void onRewardedVideoDismissed(Mediator m, Object ad) { list.add("dismissed"); }
    }

    private static Partner partner(String adUnitId, String placement) throws Exception {
        return new Partner(new JSONObject().put("partnerName", "vungle").put("adUnitId", adUnitId)
                .put("adPlacement", placement));
    }

    private VungleMediator mediator(Context context, String placement) throws Exception {
        // Every mediator's partner has adUnitId "app"; only the placement varies.
        VungleMediator m = new VungleMediator(partner("app", placement), context);
        m.mBannerListener = heard;
        m.mInterstitialListener = heard;
        m.mMediationRewardVideoListener = heard;
        return m;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Inits the SDK through a mediator with one partner per given ad unit id. */
    private void init(String... adUnitIds) throws Exception {
        List<Partner> partners = new ArrayList<>();
        for (String id : adUnitIds) {
            partners.add(partner(id, "p"));
        }
        // The mediator used for init is thrown away; only the SDK's initialized state remains.
        mediator(app, "p").init(app, partners);
        idle();
    }

    @Test
    public void initUsesTheFirstPartnersAdUnitIdAsAppId() throws Exception {
        // Only the first partner's id is used: a null first id leaves the SDK uninitialized even
        // though "second" is present.
        init(null, "second");
        assertFalse(Vungle.isInitialized());
        init("first", null);
        assertTrue(Vungle.isInitialized());
    }

    @Test
    public void interstitialLoadsAfterInitShowsOnceAndMapsErrors() throws Exception {
        VungleMediator m = mediator(app, "v-int");
        // A null id leaves the SDK uninitialized, so the load right after fails with 8.
        init((String) null);
        m.loadInterstitialAd();
        init("app");
        // After a real init the load reports "loaded" once idled.
        m.loadInterstitialAd();
        idle();
        m.loadInterstitialAd(); // already playable: loaded at once
        assertEquals(List.of("failed 8", "loaded", "loaded"), heard.list);
        m.showInterstitialAd();
        idle();
        m.showInterstitialAd(); // played already
        idle();
        // The empty-placement load adds the final "failed 3", after the "failed 3" from the
        // repeated show.
        mediator(app, "").loadInterstitialAd();
        idle();
        assertEquals(List.of("failed 8", "loaded", "loaded", "shown", "dismissed", "failed 3", "failed 3"), heard.list);
    }

    @Test
    public void rewardedCompletesOnceThenDismisses() throws Exception {
        VungleMediator m = mediator(app, "v-rew");
        init((String) null);
        m.loadRewardedAd();
        init("app");
        m.loadRewardedAd();
        idle();
        m.showRewardedAd();
        idle();
        // After a completed play, a second show reports "shownError 3".
        m.showRewardedAd();
        idle();
        mediator(app, "").loadRewardedAd();
        idle();
        assertEquals(List.of("failed 8", "loaded", "shown", "completed", "dismissed", "shownError 3", "failed 3"),
                heard.list);
    }

    @Test
    public void bannerIsCachedRenderedOnceAndDestroyedWhenDetached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init("app");
        VungleMediator m = mediator(activity, "v-banner");
        m.mAdSize = AdSize.BANNER_320_50;
        // The cache key uses mPlacement "home", not the partner's placement "v-banner".
        m.mPlacement = "home";
        m.showBannerAd();
        idle();
        assertTrue(Cache.getAdObject("vungle", "320x50", "home") instanceof VungleMediator.VungleBannerWrapper);
        // The wrapper hands out its view once; a second render gives null.
        View banner = m.renderNativeAdView();
        assertNotNull(banner);
        assertNull(m.renderNativeAdView());

        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(banner);
        // While attached, a click reaches the listener as "clicked".
        banner.performClick();
        idle();
        content.removeView(banner);
        banner.performClick(); // destroyed: no click reaches the listener
        idle();
        assertEquals(List.of("loaded", "clicked"), heard.list);
        // The log on detach names the partner placement "v-banner", not the cache placement.
        assertTrue(ShadowLog.getLogsForTag(VungleMediator.LOG_TAG).stream()
                .anyMatch(log -> log.msg.startsWith("onAdEnd: v-banner")));
    }

    @Test
    public void bannerSizesMapToVungleSizesAndLoadErrorsFail() throws Exception {
        init("app");
        // 300x50 is not one of the standard sizes, and the expected array shows it is requested as
        // BANNER_LEADERBOARD.
        AdSize[] sizes = {AdSize.BANNER_320_50, AdSize.MEDIUM_RECTANGLE_300_250, AdSize.LEADERBOARD_728_90,
                new AdSize(300, 50)};
        AdConfig.AdSize[] expected = {AdConfig.AdSize.BANNER, AdConfig.AdSize.VUNGLE_MREC,
                AdConfig.AdSize.BANNER_LEADERBOARD, AdConfig.AdSize.BANNER_LEADERBOARD};
        for (int i = 0; i < sizes.length; i++) {
            VungleMediator m = mediator(app, "v-size" + i);
            m.mAdSize = sizes[i];
            // Only the first three sizes count as supported, yet all four loads still succeed.
            assertEquals(i < 3, m.isBannerSupported());
            m.showBannerAd();
            idle();
            // Vungle reports each placement playable at the mapped size, which confirms the load
            // used that size.
            assertTrue(Banners.canPlayAd("v-size" + i, expected[i]));
        }
        VungleMediator m = mediator(app, "");
        m.mAdSize = AdSize.BANNER_320_50;
        m.showBannerAd();
        idle();
        // The empty placement adds "failed 0" after the four banner loads.
        assertEquals(List.of("loaded", "loaded", "loaded", "loaded", "failed 0"), heard.list);
    }
}
