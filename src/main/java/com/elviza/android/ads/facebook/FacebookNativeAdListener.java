/*
 * Turns Audience Network native ad callbacks into mediation events for a banner listener, and
 * renders the ad itself once it loads. The NativeAd supplied at construction is the one rendered
 * and registered. Errors are sorted into the same four numeric categories used by the interstitial
 * and rewarded listeners. Clicks are forwarded, while impressions and media downloads are only
 * logged.
 */
package com.elviza.android.ads.facebook;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.elviza.android.ads.BaseAdListener;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

public class FacebookNativeAdListener
    extends BaseAdListener
    implements NativeAdListener
{
    private static final String TAG = "FacebookNativeAd";

    private Activity activity;
    private NativeAd nativeAd;

    public FacebookNativeAdListener( Mediator mediator, Partner partner, MediationBannerListener ml, NativeAd nativeAd  ) {
        super( mediator, partner, ml );
        // The mediator's context must be an Activity, since it is cast here and used later to
        // build the view.
        activity = (Activity) mediator.mContext;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        ChocolateLogger.d( TAG, "onMediaDownloaded: ad: " + ad );
    }

    @Override
    public void onError( Ad ad, AdError adError ) {
        ChocolateLogger.d( TAG, "Facebook Native Ad Error : " + adError.getErrorMessage() + " " + adError.getErrorCode() );

        // Network errors give category 2, no fill and too-frequent loads 0, server errors 1, and
        // all others 3; no ad view is passed with the failure.
        switch ( adError.getErrorCode() ) {
            case AdError.NETWORK_ERROR_CODE:
            {
                onNativeAdFailed( null, 2,FacebookMediator.describeError( adError ) );
                break;
            }
            case AdError.NO_FILL_ERROR_CODE:
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
            {
                onNativeAdFailed( null, 0,FacebookMediator.describeError( adError ) );
                break;
            }
            case AdError.SERVER_ERROR_CODE:
            {
                onNativeAdFailed( null, 1,FacebookMediator.describeError( adError ) );
                break;
            }
            default:
            {
                onNativeAdFailed( null, 3,FacebookMediator.describeError( adError ) );
            }
        }
    }

    @Override
    public void onAdLoaded( Ad ad ) {
        ChocolateLogger.d( TAG, "Facebook Native Ad Loaded." );
        // The SDK's HEIGHT_300 template view is wrapped in a full-width LinearLayout and
        // registered for interaction before the wrapper is handed to onNativeLoaded.
        LinearLayout linearLayout = new LinearLayout( activity  );
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(param);

        // Create native UI using the ad metadata.
        View adView = NativeAdView.render(this.activity, nativeAd, NativeAdView.Type.HEIGHT_300);

        linearLayout.addView(adView);

        nativeAd.registerViewForInteraction(adView, null);

        onNativeLoaded( linearLayout );
    }

    @Override
    public void onAdClicked(Ad ad) {
        ChocolateLogger.d( TAG, "Facebook Native Ad Clicked." );
        onNativeAdClicked( null );
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        ChocolateLogger.d( TAG, "Facebook Native Ad Logging Impression." );
    }
}
