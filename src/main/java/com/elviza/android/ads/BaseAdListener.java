/*
 * Gives network-specific SDK listeners one place to report events to the app. Each public
 * constructor stores the mediator and partner through the private one, then sets exactly one of
 * the three app listeners. A given instance therefore forwards only one family of events, and
 * calls for the other families find a null listener and are dropped. Native callbacks are
 * rewritten as banner callbacks using the stored mediator, while interstitial and rewarded
 * callbacks pass on whatever mediator the caller supplies.
 */
package com.elviza.android.ads;

import android.view.View;

/**
 * Base of the networks' SDK listeners: keeps the mediator, the partner and the one app listener it
 * was built with, and forwards its on... calls to that listener. Native events go to the banner
 * listener, a loaded native view as a loaded banner.
 */
public class BaseAdListener {

    /**
     * Public and mutable; only the native forwards use mMediator, the others take the mediator as
     * an argument.
     */
    public Mediator mMediator;
    public Partner mPartner;
    private MediationBannerListener bannerListener;
    private MediationInterstitialListener interstitialListener;
    private MediationRewardVideoListener rewardVideoListener;

    public BaseAdListener(Mediator mediator, Partner partner, MediationBannerListener listener) {
        this(mediator, partner);
        bannerListener = listener;
    }

    public BaseAdListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        this(mediator, partner);
        interstitialListener = listener;
    }

    public BaseAdListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        this(mediator, partner);
        rewardVideoListener = listener;
    }

    /**
     * Shared by the three public constructors; it leaves all listeners null until the calling
     * constructor sets one.
     */
    private BaseAdListener(Mediator mediator, Partner partner) {
        mMediator = mediator;
        mPartner = partner;
    }

    /**
     * A loaded native view is reported as a loaded banner, with the view itself as the ad object.
     */
    public void onNativeLoaded(View view) {
        if (bannerListener != null) {
            bannerListener.onBannerAdLoaded(mMediator, view);
        }
    }

    /**
     * Native failures become banner failures with the code and message unchanged.
     */
    public void onNativeAdFailed(View view, int errorCode, String errorMessage) {
        if (bannerListener != null) {
            bannerListener.onBannerAdFailed(mMediator, view, errorCode, errorMessage);
        }
    }

    public void onNativeAdClicked(View view) {
        if (bannerListener != null) {
            bannerListener.onBannerAdClicked(mMediator, view);
        }
    }

    /**
     * Uses the mediator argument, not mMediator, so the app hears whichever mediator the caller
     * names.
     */
    public void onInterstitialLoaded(Mediator mediator, Object ad) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialLoaded(mediator, ad);
        }
    }

    public void onInterstitialFailed(Mediator mediator, Object ad, int errorCode, String errorMessage) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialFailed(mediator, ad, errorCode, errorMessage);
        }
    }

    public void onInterstitialShown(Mediator mediator, Object ad) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialShown(mediator, ad);
        }
    }

    public void onInterstitialClicked(Mediator mediator, Object ad) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialClicked(mediator, ad);
        }
    }

    public void onInterstitialDismissed(Mediator mediator, Object ad) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialDismissed(mediator, ad);
        }
    }

    public void onRewardedVideoLoaded(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoLoaded(mediator, ad);
        }
    }

    public void onRewardedVideoFailed(Mediator mediator, Object ad, int errorCode, String errorMessage) {
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoFailed(mediator, ad, errorCode, errorMessage);
        }
    }

    public void onRewardedVideoShown(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoShown(mediator, ad);
        }
    }

    /**
     * A show that failed inside the network after it started: an internal error (3).
     */
    public void onRewardedVideoShownError(Mediator mediator, Object ad) {
        // Delegates with code 3, the same code AppLovinMediator sends when asked to show with no
        // ad stored.
        onRewardedVideoShownError(mediator, ad, 3);
    }

    /**
     * Lets a network pass its own error code instead of the default 3.
     */
    public void onRewardedVideoShownError(Mediator mediator, Object ad, int errorCode) {
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoShownError(mediator, ad, errorCode);
        }
    }

    public void onRewardedVideoCompleted(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoCompleted(mediator, ad);
        }
    }

    public void onRewardedVideoDismissed(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardedVideoDismissed(mediator, ad);
        }
    }
}
