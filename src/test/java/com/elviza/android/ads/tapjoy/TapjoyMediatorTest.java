/*
 * Drives TapjoyMediator for rewarded and interstitial ads against a Tapjoy SDK whose static
 * connected flag is reset by reflection before each test. Two listeners turn every callback into a
 * string in heard. heard() first idles the main looper, so posted callbacks arrive, then returns
 * and clears the list. Asserting on the raw heard field therefore sees only callbacks delivered
 * synchronously, and the tests use this to tell immediate reports from posted ones.
 */
package com.elviza.android.ads.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapjoyMediatorTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    private final MediationInterstitialListener interstitial = new MediationInterstitialListener() {
        public void onInterstitialLoaded(Mediator m, Object ad) { heard.add("loaded " + (ad != null)); }
        public void onInterstitialFailed(Mediator m, Object ad, int code, String text) { heard.add("failed " + code + " " + text); }
        public void onInterstitialShown(Mediator m, Object ad) { heard.add("shown"); }
        public void onInterstitialClicked(Mediator m, Object ad) { heard.add("clicked"); }
        public void onInterstitialDismissed(Mediator m, Object ad) { heard.add("dismissed"); }
    };

    private final MediationRewardVideoListener rewarded = new MediationRewardVideoListener() {
        public void onRewardedVideoLoaded(Mediator m, Object ad) { heard.add("loaded " + (ad != null)); }
        public void onRewardedVideoFailed(Mediator m, Object ad, int code, String text) { heard.add("failed " + code + " " + text); }
        public void onRewardedVideoShown(Mediator m, Object ad) { heard.add("shown"); }
        public void onRewardedVideoShownError(Mediator m, Object ad, int code) { heard.add("shownError " + code); }
        public void onRewardedVideoCompleted(Mediator m, Object ad) { heard.add("completed"); }
        public void onRewardedVideoDismissed(Mediator m, Object ad) { heard.add("dismissed"); }
    };

    @Before
    public void disconnect() throws Exception {
        // Without this reset a connection made in an earlier test would carry over and hide the
        // connect-on-load behaviour.
        Field connected = Tapjoy.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, false);
    }

    private static Partner partner(String type, String placement, String sdkKey) throws Exception {
        // Builds a partner from JSON so each test can vary type, placement and sdkKey.
        return new Partner(new JSONObject().put("partnerName", "tapjoy").put("type", type)
                .put("adPlacement", placement).put("sdkKey", sdkKey));
    }

    private TapjoyMediator mediator(Partner partner) {
        TapjoyMediator mediator = new TapjoyMediator(partner, activity);
        // The listeners are assigned straight to the mediator's fields so each call's callbacks
        // are recorded.
        mediator.mInterstitialListener = interstitial;
        mediator.mMediationRewardVideoListener = rewarded;
        return mediator;
    }

    private List<String> heard() {
        // Idling first lets callbacks posted to the main looper run before the list is copied and
        // cleared.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(heard);
        heard.clear();
        return copy;
    }

    @Test
    public void initConnectsWithTheFirstKeyAndPrefetchesOnlyWithAnActivity() throws Exception {
        Partner reward = partner("rewardvideo", "t1-r", "key"), inter = partner("interstitial", "t1-i", "key");
        TapjoyMediator app = new TapjoyMediator(reward, RuntimeEnvironment.getApplication());
        // The first partner in the list has an empty sdkKey, and Tapjoy stays unconnected even
        // though the second partner has "key".
        app.init(RuntimeEnvironment.getApplication(), Arrays.asList(partner("rewardvideo", "t1-r", ""), reward));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Tapjoy.isConnected());
        app.init(RuntimeEnvironment.getApplication(), Arrays.asList(reward, inter));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Tapjoy.isConnected());
        // After init with an Application context, a rewarded load reports nothing synchronously;
        // heard() then discards anything it posted.
        mediator(reward).loadRewardedAd();
        assertEquals(Arrays.asList(), heard);
        heard();

        disconnect();
        // Init with an activity context prefetches these placements, so the loads on the next
        // lines each report "loaded false" at once, with no ad object and no idle.
        mediator(reward).init(activity, Arrays.asList(partner("rewardvideo", "t1-r2", "key"), partner("interstitial", "t1-i2", "key")));
        shadowOf(Looper.getMainLooper()).idle();
        mediator(partner("rewardvideo", "t1-r2", "key")).loadRewardedAd();
        mediator(partner("interstitial", "t1-i2", "key")).loadInterstitialAd();
        assertEquals(Arrays.asList("loaded false", "loaded false"), heard);
    }

    @Test
    public void interstitialConnectsLoadsReusesAndShows() throws Exception {
        Partner partner = partner("interstitial", "t2", "key");
        // The first load on an unconnected SDK fails with 3 and "e3" but leaves Tapjoy connected,
        // so the next load can succeed.
        mediator(partner).loadInterstitialAd();
        assertEquals(Arrays.asList("failed 3 e3"), heard());
        assertTrue(Tapjoy.isConnected());

        // An empty placement fails with code 0 and "e1".
        mediator(partner("interstitial", "", "key")).loadInterstitialAd();
        assertEquals(Arrays.asList("failed 0 e1"), heard());
        mediator(partner).loadInterstitialAd();
        assertEquals(Arrays.asList("loaded true"), heard());
        // A new mediator for the already loaded placement reports "loaded false" synchronously,
        // reusing the placement without an ad object.
        TapjoyMediator reuser = mediator(partner);
        reuser.loadInterstitialAd();
        assertEquals(Arrays.asList("loaded false"), heard);
        reuser.showInterstitialAd();
        assertEquals(Arrays.asList("loaded false", "shown", "dismissed"), heard());

        TapjoyMediator fresh = mediator(partner);
        // Showing before any load reports "failed 3 e4" synchronously, and the load after it posts
        // "loaded true", seen only after heard() idles.
        fresh.showInterstitialAd();
        fresh.loadInterstitialAd();
        assertEquals(Arrays.asList("failed 3 e4"), heard);
        assertEquals(Arrays.asList("failed 3 e4", "loaded true"), heard());
    }

    @Test
    public void rewardedCompletesAsksTheBalanceAndReportsShowErrors() throws Exception {
        Partner partner = partner("rewardvideo", "t3", "key");
        TapjoyMediator mediator = mediator(partner);
        mediator.loadRewardedAd();
        assertEquals(Arrays.asList("failed 3 e3"), heard());
        mediator.loadRewardedAd();
        assertEquals(Arrays.asList("loaded true"), heard());
        TapjoyMediator reuser = mediator(partner);
        reuser.loadRewardedAd();
        // The two shows together produce one "shownError 3" and one full shown, completed,
        // dismissed sequence.
        reuser.showRewardedAd();
        reuser.showRewardedAd();
        // The log is cleared before heard() idles the looper, so the balance message checked below
        // must come from the posted work that the drain runs.
        ShadowLog.clear();
        assertEquals(Arrays.asList("loaded false", "shownError 3", "shown", "completed", "dismissed"), heard());
        assertTrue(ShadowLog.getLogsForTag("TapjoyMediator").stream()
                .anyMatch(log -> log.msg.startsWith("onGetCurrencyBalanceResponse. 0 currency")));

        // The boolean picks the path: true reports a show error with code 6, false a load failure
        // "failed 6 e2".
        new TapjoyListener(reuser, true).onVideoError(Tapjoy.getPlacement("t3", null), "broken");
        new TapjoyListener(reuser, false).onVideoError(Tapjoy.getPlacement("t3", null), "broken");
        assertEquals(Arrays.asList("shownError 6", "failed 6 e2"), heard);
    }
}
