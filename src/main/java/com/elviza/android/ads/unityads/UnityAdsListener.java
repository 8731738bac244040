/*
 * Turns Unity Ads SDK callbacks into the mediation base class's interstitial or rewarded-video
 * events, picking the family by which constructor built the listener. Three flags are kept per
 * instance. The ready flag lets the loaded event fire at most once. The started flag is set by
 * onUnityAdsStart or by reportError, and it decides whether an error counts as a load failure or a
 * show failure.
 */
package com.elviza.android.ads.unityads;

import com.elviza.android.ads.BaseAdListener;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.ads.UnityAdsImplementation;

public class UnityAdsListener extends BaseAdListener implements IUnityAdsListener, IUnityAdsExtendedListener
{
	private final     static String TAG      = "UnityAdsMediator";
	/**
	 * Each constructor overwrites this, so the initial value never survives construction.
	 */
	private           boolean       rewarded = true;
	private           boolean       started  = false;
	private           boolean       ready    = false;

	public UnityAdsListener(Mediator mediator, Partner partner, MediationInterstitialListener listener)
	{
		super(mediator, partner, listener);
		rewarded = false;
	}

	public UnityAdsListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener)
	{
		super(mediator, partner, listener);
		rewarded = true;
	}

	/**
	 * The mediator's show path calls this with wasShown true, so the error skips the ready-to-load
	 * branch and is reported as a show failure. Note that started is overwritten either way.
	 */
	public void reportError(UnityAds.UnityAdsError unityAdsError, String zoneId, boolean wasShown)
	{
		started = wasShown;
		onUnityAdsError(unityAdsError, zoneId);
	}

	@Override
	public void onUnityAdsClick(String placementId)
	{
		ChocolateLogger.d(TAG, "onUnityAdsClick " + " s: " + placementId + " isRewarded-> " + rewarded);
		// Only interstitial clicks are forwarded; rewarded clicks are only logged.
		if (!rewarded) {
			onInterstitialClicked(mMediator, null);
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
	{
		ChocolateLogger.d(TAG, "onUnityAdsError : " + message + ": " + unityAdsError);

		// If this placement is ready despite an error before playback, the error becomes a load
		// notification, no failure is reported, and the listener stays for the show.
		if (!started && UnityAdsImplementation.isReady(mPartner.getAdPlacement())) {
			if (rewarded) {
				onRewardedVideoLoaded(mMediator, null);
			} else {
				onInterstitialLoaded(mMediator, null);
			}
			return;
		}
		// Removal is guarded so that a throw from the SDK cannot stop the failure callbacks below
		// from firing.
		try {
			UnityAds.removeListener(UnityAdsListener.this);
		} catch (Throwable e) {
			ChocolateLogger.e(TAG, "onUnityAdsError: " + e);
		}

		if (started) {
			if (rewarded) {
         //an error occurred preventing the rewarded video from showing after the startup. This is an internal error.
				onRewardedVideoShownError(mMediator, null);
			} else {
				// A failed interstitial show uses code 3, and the enum ordinal is passed as text
				// in place of the SDK message.
				onInterstitialFailed(mMediator, null, 3, unityAdsError.ordinal() + "");
			}

		} else {
			int errorCode;
			// Maps the error to a load-failure code, for example NOT_INITIALIZED gives 8,
			// FILE_IO_ERROR gives 2, and any unlisted value gives 0.
			switch (unityAdsError) {
				case DEVICE_ID_ERROR:
				case INVALID_ARGUMENT:
					errorCode = 1;
					break;
				case INTERNAL_ERROR:
					errorCode = 3;
					break;
				case FILE_IO_ERROR:
					errorCode = 2;
					break;
				case NOT_INITIALIZED:
					errorCode = 8;
					break;
				default:
					errorCode = 0;
			}
			if (rewarded) {
				onRewardedVideoFailed(mMediator, null, errorCode, unityAdsError.ordinal() + "");
			} else {
				onInterstitialFailed(mMediator, null, errorCode, unityAdsError.ordinal() + "");
			}
		}
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
	{
		ChocolateLogger.d(TAG, "onUnityAdsFinish : " + placementId + " == " + finishState);
		// Only COMPLETED grants the reward, and it is reported before the dismissal; other finish
		// states still dismiss.
		if (finishState == UnityAds.FinishState.COMPLETED) {
			if (rewarded) {
				//	current user has successfully watched the whole unity ad
   			onRewardedVideoCompleted(mMediator, null);
			}
		}
     if (rewarded) onRewardedVideoDismissed(mMediator, null);
		else onInterstitialDismissed(mMediator, null);
		ChocolateLogger.d(TAG, "dismissed : " + placementId + " == " + finishState);
		try {
			//	Removing the listener might throw.
			UnityAds.removeListener(UnityAdsListener.this);
		} catch (Throwable e) {
			ChocolateLogger.e(TAG, "onUnityAdsFinish: " + e);
		}
	}

	@Override
	public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState)
	{
		ChocolateLogger.d(TAG, "onUnityAdsPlacementStateChanged "
			+ " s: " + placementId + " placementState1: " + oldState + " placementState2: " + newState + " isRewarded -> " + rewarded);
	}

	@Override
	public void onUnityAdsReady(String placementId)
	{
		ChocolateLogger.d(TAG, "onUnityAdsReady : " + placementId);
		// This guard stops a second ready callback, from the SDK after requestAd already called
		// this, from producing a duplicate loaded event.
		if (!ready) {
			ready = true;
			if (rewarded) {
   			onRewardedVideoLoaded(mMediator, null);
			} else {
				onInterstitialLoaded(mMediator, null);
			}
		}
	}

	@Override
	public void onUnityAdsStart(String placementId)
	{
		//	The ad has started to play.
		ChocolateLogger.d(TAG, "onUnityAdsStart : " + placementId);
		// Set before the shown callback, so any error after this point is treated as a show
		// failure, not a load failure.
		started = true;
		if (rewarded) {
   		onRewardedVideoShown(mMediator, null);
		} else {
			onInterstitialShown(mMediator, null);
		}
	}
}
