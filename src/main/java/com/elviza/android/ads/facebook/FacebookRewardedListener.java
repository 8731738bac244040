/*
 * Adapts Audience Network rewarded video callbacks to BaseAdListener events for the owning
 * mediator. Completion and closing map to the completed and dismissed events, with no ad attached.
 * Errors become failures in four numeric categories with describeError's text. A successful load
 * is first stored through FacebookMediator.cacheRewardedAd, so a later load for the same partner
 * type can reuse it.
 */
package com.elviza.android.ads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.elviza.android.ads.BaseAdListener;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

public class FacebookRewardedListener
    extends BaseAdListener
    implements RewardedVideoAdListener
{

    private static final String TAG = "FacebookNativeAd";

    public FacebookRewardedListener( Mediator mediator, Partner partner,
            MediationRewardVideoListener ml ) {
        super( mediator, partner, ml );
    }

    @Override
    public void onRewardedVideoCompleted() {
        super.onRewardedVideoCompleted(mMediator, null);
    }

    @Override
    public void onRewardedVideoClosed() {
        super.onRewardedVideoDismissed(mMediator, null);
    }

    @Override
    public void onError( Ad ad, AdError adError ) {
        ChocolateLogger.d( TAG, "Facebook Rewarded Ad Error : " + adError.getErrorMessage() + " " + adError.getErrorCode() );

        // Network errors map to category 2, no fill and too-frequent loads to 0, server errors to
        // 1, and any other code to 3.
        switch ( adError.getErrorCode() ) {
            case AdError.NETWORK_ERROR_CODE:
            {
                super.onRewardedVideoFailed( mMediator, this, 2, FacebookMediator.describeError( adError ) );
                break;
            }
            case AdError.NO_FILL_ERROR_CODE:
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
            {
                super.onRewardedVideoFailed( mMediator, this, 0, FacebookMediator.describeError( adError ) );
                break;
            }
            case AdError.SERVER_ERROR_CODE:
            {
                super.onRewardedVideoFailed( mMediator, this, 1, FacebookMediator.describeError( adError ) );
                break;
            }
            default:
            {
                super.onRewardedVideoFailed( mMediator, this, 3, FacebookMediator.describeError( adError ) );
            }
        }
    }

    @Override
    public void onAdLoaded( Ad ad ) {
        // Storing first lets the mediator report the ad as ready once the loaded event fires. The
        // cast requires a FacebookMediator, and any exception becomes a category 3 failure with no
        // description.
        try {
            ( (FacebookMediator) mMediator ).cacheRewardedAd( ad );
            onRewardedVideoLoaded( mMediator, ad );
        }
        catch ( Exception e ) {
            ChocolateLogger.e( TAG, "onAdLoaded: " + e );
            onRewardedVideoFailed( mMediator, this, 3, null );
        }
    }

    @Override
    public void onAdClicked( Ad ad ) {
        // Clicks are only logged; no click event is passed on.
        ChocolateLogger.d( TAG, "Facebook Rewarded Ad Clicked" );
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        ChocolateLogger.d( TAG, "Facebook Rewarded Ad Logging Impression" );
    }
}
