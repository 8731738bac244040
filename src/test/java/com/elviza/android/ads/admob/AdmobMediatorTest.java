/*
 * Drives AdmobMediator against the Google Mobile Ads SDK under Robolectric. The test class is
 * itself the banner, interstitial, rewarded and native listener: it appends an event string to
 * heard and keeps the ad or view in lastAd. An overridden sendNoFillTracker appends each skipped
 * partner's name to noFills instead of sending anything. setUp resets the SDK's started state and
 * switches adaptive banners off, so each test starts with MobileAds not yet initialised. Tests
 * then advance the paused main looper with idle(), while results served from the Cache arrive
 * without it.
 */
package com.elviza.android.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ElviZaAds;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationNativeAdListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.elviza.android.ads.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobMediatorTest implements MediationBannerListener, MediationInterstitialListener,
        MediationRewardVideoListener, MediationNativeAdListener {

    /**
     * Event strings in arrival order; failures include their code and, for banners and
     * interstitials, their text.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Names of partners reported as no fill, filled by the override in mediator().
     */
    private final List<String> noFills = new ArrayList<>();
    private Object lastAd;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears MobileAds' private static initialized flag by reflection; without this an earlier
        // test's init would leave the SDK started, and the first test could not see a banner fail
        // before init.
        Field initialized = MobileAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // The switch is static, so it is reset here; only the size test turns it on.
        ElviZaAds.setShowAdaptiveBannerAdsWhenAvailable(false);
        // A fully set up Activity as the usual Context; one test checks that interstitials shown
        // from the Application context fail.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Partner partner(String name, String type, String adUnitId, double yield) throws Exception {
        return new Partner(new JSONObject().put("partnerName", name).put("type", type)
                .put("adUnitId", adUnitId).put("yield", yield));
    }

    /**
     * Builds a mediator wired to this test, with 320x50 and home as defaults, and calls init with
     * a null partner list before returning, so the SDK is started.
     */
    private AdmobMediator mediator(Context context, Partner partner) {
        AdmobMediator m = new AdmobMediator(partner, context) {
            @Override
            public void sendNoFillTracker(Context c, Mediator mediator, Partner p, int elapsedMillis) {
                noFills.add(p.getPartnerName());
            }
        };
        m.mBannerListener = this;
        m.mInterstitialListener = this;
        m.mMediationRewardVideoListener = this;
        m.nativeAdListener = this;
        m.mAdSize = AdSize.BANNER_320_50;
        m.mPlacement = "home";
        m.init(context, null);
        return m;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every listener method goes through here, so heard and lastAd stay in step.
     */
    private void hear(String event, Object ad) {
        heard.add(event);
        lastAd = ad;
    }

    public void onBannerAdLoaded(Mediator m, Object ad) { hear("bannerLoaded", ad); }
    public void onBannerAdFailed(Mediator m, View v, int code, String text) { hear("bannerFailed " + code + " " + text, v); }
    public void onBannerAdClicked(Mediator m, View v) { hear("bannerClicked", v); }
    public void onBannerAdClosed(Mediator m, View v) { hear("bannerClosed", v); }
    public void onInterstitialLoaded(Mediator m, Object ad) { hear("iLoaded", ad); }
    public void onInterstitialFailed(Mediator m, Object ad, int code, String text) { hear("iFailed " + code + " " + text, ad); }
    public void onInterstitialShown(Mediator m, Object ad) { hear("iShown", ad); }
    public void onInterstitialClicked(Mediator m, Object ad) { hear("iClicked", ad); }
    public void onInterstitialDismissed(Mediator m, Object ad) { hear("iDismissed", ad); }
    public void onRewardedVideoLoaded(Mediator m, Object ad) { hear("rLoaded", ad); }
    /**
     * Rewarded and native failures record only the code.
     */
    public void onRewardedVideoFailed(Mediator m, Object ad, int code, String text) { hear("rFailed " + code, ad); }
    public void onRewardedVideoShown(Mediator m, Object ad) { hear("rShown", ad); }
    public void onRewardedVideoShownError(Mediator m, Object ad, int code) { hear("rShownError " + code, ad); }
    public void onRewardedVideoCompleted(Mediator m, Object ad) { hear("rCompleted", ad); }
    public void onRewardedVideoDismissed(Mediator m, Object ad) { hear("rDismissed", ad); }
    public void onNativeAdLoaded(Mediator m, Object ad) { hear("nLoaded", ad); }
    public void onNativeAdFailed(Mediator m, int code, String text) { hear("nFailed " + code, null); }
    public void onNativeAdClicked(Mediator m) { hear("nClicked", null); }

    @Test
    public void initSetsNonPersonalizedConsentAndStartsTheSdk() throws Exception {
        // Built without mediator(), so init has not run yet.
        AdmobMediator m = new AdmobMediator(partner("a1", "banner", "unit-a1", 1), activity);
        m.mBannerListener = this;
        m.mAdSize = AdSize.BANNER_320_50;
        // Before init the banner fails with code 3 and null text, and consent is still UNKNOWN.
        m.showBannerAd();
        idle();
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(activity).getConsentStatus());

        // init sets consent to NON_PERSONALIZED, after which the same banner loads.
        m.init(activity, null);
        m.showBannerAd();
        idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertEquals(List.of("bannerFailed 3 null", "bannerLoaded"), heard);
    }

    /**
     * The qualifiers give a 400dp-wide screen, which the adaptive banner width follows.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void showBannerAdLoadsAnAdViewOfTheMappedSize() throws Exception {
        // Each case holds the requested size, the adaptive switch, the expected AdView size as WxH
        // and the expected isAdaptiveBannerAd. Only 320x50 with the switch on becomes adaptive,
        // taking the 400dp width as 400x62; 300x250 keeps its fixed size even with the switch on.
        Object[][] cases = {{AdSize.BANNER_320_50, true, "400x62", true}, {AdSize.BANNER_320_50, false, "320x50", false},
                {AdSize.MEDIUM_RECTANGLE_300_250, true, "300x250", false}, {AdSize.LEADERBOARD_728_90, false, "728x90", false}};
        for (Object[] c : cases) {
            ElviZaAds.setShowAdaptiveBannerAdsWhenAvailable((Boolean) c[1]);
            AdmobMediator m = mediator(activity, partner("a2", "banner", "unit-a2", 1));
            m.mAdSize = (AdSize) c[0];
            // The placement varies with the switch, so the two 320x50 cases are kept apart in the
            // Cache.
            m.mPlacement = "sizes-" + c[1];
            m.showBannerAd();
            idle();
            // remove(0) consumes the event, so each round checks only its own load.
            assertEquals("bannerLoaded", heard.remove(0));
            assertEquals(c[2], ((AdView) lastAd).getAdSize().toString());
            assertEquals(c[3], m.isAdaptiveBannerAd());
        }
    }

    @Test
    public void bannerWaterfallReportsNoFillAndFailsOnlyWhenNoneIsLeft() throws Exception {
        // Primary k1-fills with yield 1, and related k1-empty with yield 2 and an empty ad unit
        // id.
        AdmobMediator m = mediator(activity, partner("k1-fills", "banner", "unit-k1", 1));
        m.getRelatedPartners().add(partner("k1-empty", "banner", "", 2));
        m.showBannerAd();
        idle();
        // k1-empty is reported as no fill and k1-fills then loads, so the empty id was tried first
        // and skipped without failing the banner.
        assertEquals(List.of("k1-empty"), noFills);
        assertEquals(List.of("bannerLoaded"), heard);
        // The view is cached under the partner that filled, not the one that was skipped.
        assertSame(lastAd, Cache.getView("k1-fills", "320x50", "home"));

        // Now neither id is usable: empty for k1-a, null for k1-b.
        m = mediator(activity, partner("k1-a", "banner", "", 2));
        m.getRelatedPartners().add(partner("k1-b", "banner", null, 1));
        m.showBannerAd();
        idle();
        // Only k1-a, with the empty id, is reported as no fill; k1-b's null id is not. The
        // listener hears a single failure, code 1 with text 1, once the list is used up.
        assertEquals(List.of("k1-empty", "k1-a"), noFills);
        assertEquals(List.of("bannerLoaded", "bannerFailed 1 1"), heard);
    }

    @Test
    public void cachedBannerIsReusedOnItsActivityAndOnlyTheFirstClickIsReported() throws Exception {
        AdmobMediator m = mediator(activity, partner("a2-cache", "banner", "unit-cache", 1));
        m.showBannerAd();
        idle();
        AdView first = (AdView) lastAd;
        // Same mediator and activity: the cached view arrives at once, with no idle.
        m.showBannerAd();
        assertSame(first, lastAd);
        // Two clicks give only one bannerClicked in the expected list.
        first.performClick();
        first.performClick();
        idle();

        // The Application is a different Context, so a new AdView is loaded and replaces the cache
        // entry under the same key.
        mediator(RuntimeEnvironment.getApplication(), partner("a2-cache", "banner", "unit-cache", 1)).showBannerAd();
        idle();
        assertNotSame(first, lastAd);
        assertSame(lastAd, Cache.getView("a2-cache", "320x50", "home"));
        assertEquals(List.of("bannerLoaded", "bannerLoaded", "bannerClicked", "bannerLoaded"), heard);
    }

    @Test
    public void nativeAdIsCachedAndRenderedInTheTemplate() throws Exception {
        AdmobMediator m = mediator(activity, partner("a3", "native", "unit-a3", 1));
        m.template = 1;
        m.loadNativeAd();
        idle();
        Object ad = lastAd;
        // A second load returns the cached NativeAd at once, with no idle.
        m.loadNativeAd();
        assertSame(ad, lastAd);
        assertEquals(List.of("nLoaded", "nLoaded"), heard);

        // The rendered view has a media container and fills the headline, advertiser, body and
        // call-to-action text from the NativeAd loaded for unit-a3.
        View view = m.renderNativeAdView();
        assertNotNull(view.findViewById(R.id.media_view_container));
        assertEquals("Headline of unit-a3", ((TextView) view.findViewById(R.id.primary)).getText().toString());
        assertEquals("Advertiser of unit-a3", ((TextView) view.findViewById(R.id.secondary)).getText().toString());
        assertEquals("Body of unit-a3", ((TextView) view.findViewById(R.id.body)).getText().toString());
        assertEquals("Open", ((TextView) view.findViewById(R.id.cta)).getText().toString());
        // destroyNative reaches the NativeAd itself, whose headline is then null.
        m.destroyNative();
        assertNull(((NativeAd) ad).getHeadline());

        // A new mediator for the same partner gets a fresh NativeAd with its text intact, so
        // destroyNative also dropped the cached one.
        AdmobMediator next = mediator(activity, partner("a3", "native", "unit-a3", 1));
        next.template = 1;
        next.loadNativeAd();
        idle();
        assertNotSame(ad, lastAd);
        assertEquals("Headline of unit-a3", ((NativeAd) lastAd).getHeadline());
        view = next.renderNativeAdView();
        assertEquals("Headline of unit-a3", ((TextView) view.findViewById(R.id.primary)).getText().toString());
    }

    @Test
    public void interstitialIsShownOnceFromAnActivity() throws Exception {
        AdmobMediator m = mediator(activity, partner("a4", "interstitial", "unit-a4", 1));
        m.loadInterstitialAd();
        idle();
        assertTrue(m.isAdReadyToShow());
        // Showing consumes the ad and records iShown and iDismissed, after which nothing is ready.
        m.showInterstitialAd();
        idle();
        assertFalse(m.isAdReadyToShow());
        // A second show with nothing loaded fails with code 1 and null text.
        m.showInterstitialAd();

        // This mediator uses the Application context: it loads, but showing from it fails with
        // code 10.
        AdmobMediator app = mediator(RuntimeEnvironment.getApplication(), partner("a4-app", "interstitial", "unit-a4-app", 1));
        app.loadInterstitialAd();
        idle();
        app.showInterstitialAd();
        assertEquals(List.of("iLoaded", "iShown", "iDismissed", "iFailed 1 null", "iLoaded", "iFailed 10 null"), heard);
    }

    @Test
    public void rewardedCompletesAtMostOnceAndIsDismissed() throws Exception {
        AdmobMediator m = mediator(activity, partner("a5", "rewardvideo", "unit-a5", 1));
        // Two full load-and-show rounds on one mediator; only the first round's events include
        // rCompleted.
        for (int i = 0; i < 2; i++) {
            m.loadRewardedAd();
            idle();
            m.showRewardedAd();
            idle();
        }
        assertEquals(List.of("rLoaded", "rShown", "rCompleted", "rDismissed", "rLoaded", "rShown", "rDismissed"), heard);
    }

    @Test
    public void toErrorCodeStringGivesNullForNoFillAndTheCodeOtherwise() {
        // No fill maps to null, and code 2 maps to the string 2.
        assertNull(AdmobMediator.toErrorCodeString(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "", "")));
        assertEquals("2", AdmobMediator.toErrorCodeString(new LoadAdError(2, "", "")));
    }
}
