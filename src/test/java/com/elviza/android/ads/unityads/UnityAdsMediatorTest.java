/*
 * Tests UnityAdsMediator's interstitial, rewarded and banner paths against a Unity Ads SDK whose
 * static initialized flag is reset by reflection before each test. mediator() builds a mediator on
 * an activity and sets its listeners, a 320x50 size and a placement directly in its fields. All
 * three listeners write to one heard list, and heard() idles the main looper before returning and
 * clearing it. Failure entries include the code and text, so the tests can check how each Unity
 * error maps to a mediation code.
 */
package com.elviza.android.ads.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.UnityAdsError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsMediatorTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> heard = new ArrayList<>();

    private final MediationInterstitialListener interstitial = new MediationInterstitialListener() {
        public void onInterstitialLoaded(Mediator m, Object ad) { heard.add("loaded"); }
        public void onInterstitialFailed(Mediator m, Object ad, int code, String text) { heard.add("failed " + code + " " + text); }
        public void onInterstitialShown(Mediator m, Object ad) { heard.add("shown"); }
        public void onInterstitialClicked(Mediator m, Object ad) { heard.add("clicked"); }
        public void onInterstitialDismissed(Mediator m, Object ad) { heard.add("dismissed"); }
    };

    private final MediationRewardVideoListener rewarded = new MediationRewardVideoListener() {
        public void onRewardedVideoLoaded(Mediator m, Object ad) { heard.add("loaded"); }
        public void onRewardedVideoFailed(Mediator m, Object ad, int code, String text) { heard.add("failed " + code + " " + text); }
        public void onRewardedVideoShown(Mediator m, Object ad) { heard.add("shown"); }
        public void onRewardedVideoShownError(Mediator m, Object ad, int code) { heard.add("shownError " + code); }
        public void onRewardedVideoCompleted(Mediator m, Object ad) { heard.add("completed"); }
        public void onRewardedVideoDismissed(Mediator m, Object ad) { heard.add("dismissed"); }
    };

    private final MediationBannerListener banner = new MediationBannerListener() {
        public void onBannerAdLoaded(Mediator m, Object ad) { heard.add(ad); }
        public void onBannerAdFailed(Mediator m, View v, int code, String text) { heard.add("failed " + code + " " + text); }
        public void onBannerAdClicked(Mediator m, View v) { heard.add("clicked"); }
        public void onBannerAdClosed(Mediator m, View v) { heard.add("closed"); }
    };

    @Before
    public void uninitialize() throws Exception {
        // Clearing the flag makes each test start uninitialized, so init and not-initialized
        // failures can be seen.
        Field initialized = UnityAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private static Partner partner(String gameId, String placement) throws Exception {
        // org.json's put with a null value removes the key, so partner(null, ...) has no adUnitId
        // at all, while "" keeps an empty one.
        return new Partner(new JSONObject().put("partnerName", "unity").put("adUnitId", gameId).put("adPlacement", placement));
    }

    private UnityAdsMediator mediator(Partner partner, String placement) {
        UnityAdsMediator mediator = new UnityAdsMediator(partner, activity);
        mediator.mInterstitialListener = interstitial;
        mediator.mMediationRewardVideoListener = rewarded;
        mediator.mBannerListener = banner;
        mediator.mAdSize = AdSize.BANNER_320_50;
        mediator.mPlacement = placement;
        return mediator;
    }

    private List<Object> heard() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> copy = new ArrayList<>(heard);
        heard.clear();
        return copy;
    }

    @Test
    public void initUsesTheFirstPartnerWithAnAdUnitIdAsGameId() throws Exception {
        UnityAdsMediator mediator = mediator(partner(null, "p"), "u1");
        // An empty partner list doesn't initialize.
        mediator.init(activity, Collections.emptyList());
        // The null-id partner is passed over, but the empty-id partner comes first after it and is
        // used, so the SDK stays uninitialized despite "game" later.
        mediator.init(activity, Arrays.asList(partner(null, "p"), partner("", "p"), partner("game", "p")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityAds.isInitialized());
        // Here "game" is the first partner with an id, and initialization succeeds.
        mediator.init(activity, Arrays.asList(partner(null, "p"), partner("game", "p")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityAds.isInitialized());
    }

    @Test
    public void interstitialAndRewardedLoadOnceReadyAndShow() throws Exception {
        UnityAdsMediator mediator = mediator(partner("game", "u2"), "u2");
        mediator.loadRewardedAd();
        mediator.showRewardedAd();
        // Error texts are the error's ordinal as a string, not its name.
        String internal = UnityAdsError.INTERNAL_ERROR.ordinal() + "";
        // Before init the rewarded load fails with 8, and showing with nothing loaded gives
        // "shownError 3".
        assertEquals(Arrays.asList("failed 8 " + UnityAdsError.NOT_INITIALIZED.ordinal(), "shownError 3"), heard());

        // A partner with an empty adPlacement fails with 3 and the internal-error ordinal even
        // though mPlacement is "u2".
        mediator(partner("game", ""), "u2").loadInterstitialAd();
        mediator.loadInterstitialAd();
        mediator.showInterstitialAd();
        assertEquals(Arrays.asList("failed 3 " + internal, "loaded", "shown", "dismissed"), heard());
        mediator.loadRewardedAd();
        mediator.showRewardedAd();
        assertEquals(Arrays.asList("loaded", "shown", "completed", "dismissed"), heard());
        // With an Application context the load still succeeds, but the show fails with 3 and the
        // internal-error ordinal.
        UnityAdsMediator app = new UnityAdsMediator(partner("game", "u2"), RuntimeEnvironment.getApplication());
        app.mInterstitialListener = interstitial;
        app.loadInterstitialAd();
        app.showInterstitialAd();
        assertEquals(Arrays.asList("loaded", "failed 3 " + internal), heard());
    }

    @Test
    public void listenerMapsUnityErrors() throws Exception {
        UnityAdsMediator mediator = mediator(partner(null, "p"), "u2e");
        UnityAdsListener listener = new UnityAdsListener(mediator, mediator.mPartner, interstitial);
        List<String> expected = new ArrayList<>();
        int[] codes = {8, 1, 2, 1, 0, 3};
        for (UnityAdsError error : UnityAdsError.values()) {
            listener.onUnityAdsError(error, null);
            expected.add("failed " + codes[error.ordinal()] + " " + error.ordinal());
        }
        // The rewarded listener reports FILE_IO_ERROR through its failed callback as "failed 2 2".
        new UnityAdsListener(mediator, mediator.mPartner, rewarded).onUnityAdsError(UnityAdsError.FILE_IO_ERROR, null);
        listener.onUnityAdsReady("p");
        // A second ready call for the same placement adds no second "loaded".
        listener.onUnityAdsReady("p");
        // With true, a show error reaches the interstitial listener as "failed 3" with the
        // SHOW_ERROR ordinal.
        listener.reportError(UnityAdsError.SHOW_ERROR, "p", true);
        expected.addAll(Arrays.asList("failed 2 2", "loaded", "failed 3 " + UnityAdsError.SHOW_ERROR.ordinal()));
        assertEquals(expected, heard());
    }

    @Test
    public void bannerNeedsAnActivityLoadsIsCachedReusedAndClicked() throws Exception {
        UnityAdsMediator app = new UnityAdsMediator(partner("game", "u3"), RuntimeEnvironment.getApplication());
        app.mBannerListener = banner;
        app.mAdSize = AdSize.BANNER_320_50;
        // Banners need an activity: the Application-context mediator fails with 10 and null text.
        app.showBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty partner placement fails with 0 "NO_FILL".
        mediator(partner("game", ""), "u3f").showBannerAd();
        assertEquals(Arrays.asList("failed 10 null", "failed 0 NO_FILL"), heard());

        mediator(partner("game", "u3"), "u3").showBannerAd();
        // The loaded callback carries the banner view itself, which is cached under partner
        // "unity", size "320x50" and placement "u3".
        View view = (View) heard().get(0);
        assertSame(view, Cache.getView("unity", "320x50", "u3"));
        mediator(partner("game", "u3"), "u3").showBannerAd();
        // The second show finds the cached view and reports it synchronously, before any idle.
        assertEquals(Arrays.asList(view), heard);
        view.performClick();
        assertEquals(Arrays.asList(view, "clicked"), heard());
    }
}
