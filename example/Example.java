/*
 * Drives one AdMob banner request end to end in a JVM test. It uses a Robolectric activity, a
 * partner built from an inline waterfall entry, and an AdmobMediator whose public fields are
 * filled in before init and showBannerAd run. The main looper is then drained so work posted to
 * the main thread runs before the banner view's size is printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.elviza.android.ads.admob.AdmobMediator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's part, played under Robolectric: one AdMob banner. Run it with mvn test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void showBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Partner partner = new Partner(new JSONObject().put("partnerName", "admob").put("type", "banner")
                .put("adUnitId", "example-banner").put("yield", 1.0));

        AdmobMediator mediator = new AdmobMediator(partner, activity);
        // Size, placement and listener are set before init, as Mediator's calling order requires;
        // the listener only prints each event it receives.
        mediator.mAdSize = AdSize.BANNER_320_50;
        mediator.mPlacement = "home";
        mediator.mBannerListener = new MediationBannerListener() {
            public void onBannerAdLoaded(Mediator m, Object ad) { System.out.println("banner loaded: " + m.mPartner); }
            public void onBannerAdFailed(Mediator m, View v, int code, String text) { System.out.println("banner failed: " + code); }
            public void onBannerAdClicked(Mediator m, View v) { System.out.println("banner clicked"); }
            public void onBannerAdClosed(Mediator m, View v) { System.out.println("banner closed"); }
        };
        mediator.init(activity, List.of(partner));
        mediator.showBannerAd();
        // Robolectric's main looper does not run posted tasks by itself; idle runs everything
        // queued so far before the test reads the view.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("banner size: " + AdmobMediator.getAdView(mediator).getAdSize());
    }
}
