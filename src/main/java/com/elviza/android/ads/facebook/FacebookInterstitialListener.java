/*
 * Adapts Audience Network interstitial callbacks to the mediation layer's BaseAdListener events,
 * and each event carries the owning mediator. Errors are sorted into four numeric failure
 * categories, each with a description from FacebookMediator.describeError. A successful load first
 * stores the ad in the mediator's shared entry cache, so a later load for the same partner type
 * can reuse it. Clicks, showing and dismissal are forwarded, while impressions are only logged.
 */
package com.elviza.android.ads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.elviza.android.ads.BaseAdListener;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

public class FacebookInterstitialListener
    extends BaseAdListener
    implements InterstitialAdListener
{
    private static final String TAG = "FacebookNativeAd";

    public FacebookInterstitialListener( Mediator mediator, Partner partner,
            MediationInterstitialListener ml ) {
        super( mediator, partner, ml );
    }

    @Override
    public void onInterstitialDisplayed( Ad ad ) {
        onInterstitialShown( mMediator, ad );
    }

    @Override
    public void onInterstitialDismissed( Ad ad ) {
        onInterstitialDismissed( mMediator, ad );
    }

    @Override
    public void onError( Ad ad, AdError adError ) {
        ChocolateLogger.d( TAG,
                "Facebook Interstitial Ad Error : " + adError.getErrorMessage() + " " + adError.getErrorCode() );
        // Network errors map to category 2, no fill and too-frequent loads to 0, server errors to
        // 1, and every other code to 3; for no fill describeError yields null, otherwise the code
        // as text.
        switch ( adError.getErrorCode() ) {
            case AdError.NETWORK_ERROR_CODE:
            {
                onInterstitialFailed( mMediator, this, 2, FacebookMediator.describeError( adError ) );
                break;
            }
            case AdError.NO_FILL_ERROR_CODE:
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
            {
                onInterstitialFailed( mMediator, this, 0, FacebookMediator.describeError( adError ) );
                break;
            }
            case AdError.SERVER_ERROR_CODE:
            {
                onInterstitialFailed( mMediator, this, 1, FacebookMediator.describeError( adError ) );
                break;
            }
            default:
            {
                onInterstitialFailed( mMediator, this, 3, FacebookMediator.describeError( adError ) );
            }
        }
    }

    @Override
    public void onAdLoaded( Ad ad ) {
        // Caching comes first, so by the time the loaded event fires the mediator's
        // isAdReadyToShow can find the entry. The cast requires this listener to have been built
        // by a FacebookMediator, and any exception here, the cast included, turns the load into a
        // category 3 failure with no description.
        try {
            ( (FacebookMediator) mMediator ).cacheInterstitialAd( ad );
            onInterstitialLoaded( mMediator, ad );
        }
        catch ( Exception e ) {
            ChocolateLogger.e( TAG, "onAdLoaded: " + e );
            onInterstitialFailed( mMediator, this, 3, null );
        }
    }

    @Override
    public void onAdClicked( Ad ad ) {
        onInterstitialClicked( mMediator, ad );
    }

    @Override
    public void onLoggingImpression( Ad ad ) {
        // Impressions are only logged; no mediation event is raised for them.
        ChocolateLogger.d( TAG, "Facebook Interstitial Ad Logging Impression" );
    }
}
