/*
 * Adapts the Unity Ads SDK to the Mediator contract: SDK initialization, interstitial and rewarded
 * loading, and banners drawn through BannerView with a shared view cache. Loading does not wait
 * for network fill. requestAd checks the SDK's readiness for the placement at call time and
 * reports loaded or failed at once through a new UnityAdsListener. The listener and rewarded
 * fields are shared between load and show, so a show reports through the listener made by the
 * latest load. A show with no earlier load has no listener to report a failure to.
 */
package com.elviza.android.ads.unityads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.ElviZaAds;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.properties.AdsProperties;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.List;

public class UnityAdsMediator extends Mediator
{
	private static final String                  TAG      = "UnityAdsMediator";
	private UnityAdsListener listener;
	private boolean rewarded = false;

	public UnityAdsMediator(Partner partner, Context context)
	{
		super(partner, context);
		UnityAds.setDebugMode(isTestModeEnabled());
		try {
			// The SDK is initialized only once, and any exception is logged and swallowed so
			// construction always completes.
			if (!UnityAds.isInitialized()) {
				ChocolateLogger.w(TAG, "instantiated.  unity sdk not initialized.  initializing.  game id: " + partner.getAdUnitId());
				UnityAds.initialize(context, partner.getAdUnitId(), ElviZaAds.isTestModeEnabled(), initListener);
			} else {
				ChocolateLogger.w(TAG, "instantiated.  unity sdk already initialized.  game id: " + partner.getAdUnitId());
			}
		} catch (Exception e) {
			ChocolateLogger.e(TAG, "UnityAdsMediator:", e);
		}
	}

	/**
	 * Field initializers run after super returns and before the constructor body, so this is set
	 * when the constructor passes it. Both outcomes are only logged, and neither fires a load
	 * event.
	 */
	private IUnityAdsInitializationListener initListener = new IUnityAdsInitializationListener()
	{
		@Override
		public void onInitializationComplete()
		{
			ChocolateLogger.i(TAG, "onInitializationComplete");
		}

		@Override
		public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s)
		{
			ChocolateLogger.i(TAG, "onInitializationFailed");
		}
	};

	@Override
	public void clear()
	{

	}

	@Override
	public void init(Context context, List<Partner> placementsData)
	{
		// A null or empty list returns without initializing anything.
		if (placementsData == null || placementsData.isEmpty()) return;

		String gameId = null;
		Partner place = null;

		// The first partner with a non-null ad unit id supplies the game id, so ids [null, "a",
		// "b"] give "a". If none has one, only the log line runs.
		for (int i = 0; i < placementsData.size(); i++) {
			place = placementsData.get(i);
			if (place.getAdUnitId() != null) {
				gameId = place.getAdUnitId();
				break;
			}
		}
		ChocolateLogger.i(TAG, "init. gameId: " + gameId + " test mode: " + ElviZaAds.isTestModeEnabled());
		if (gameId != null) {
			UnityAds.initialize(context, gameId, ElviZaAds.isTestModeEnabled(), initListener);
		}
	}

	@Override
	public boolean isGDPRReady()
	{
		return true;
	}

	@Override
	public boolean isBannerSupported()
	{
		//	The only sizes that Unity Supports are 320x50, and 728x90
		return (mAdSize.getWidth() == 320 && mAdSize.getHeight() == 50) || (mAdSize.getWidth() == 728 && mAdSize.getHeight() == 90);
	}

	@Override
	public void loadInterstitialAd()
	{
		rewarded = false;
		requestAd(false);
	}

	@Override
	public void loadRewardedAd()
	{
		rewarded = true;
		requestAd(true);
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void showBannerAd()
	{
		// BannerView is built from an Activity, so any other context reports failure code 10
		// without loading.
		if (!(mContext instanceof Activity)) {
			ChocolateLogger.e(TAG, "Unity Banner Ad requires Activity Context. " +
				"placement: " + mPartner.getAdPlacement() +
				" size: " + mAdSize.toString());
			if (mBannerListener != null) {
				mBannerListener.onBannerAdFailed(this, null, 10, null);
			}
			return;
		}

		// One listener serves both cached and fresh banners. Its onBannerLoaded stores the view
		// under the partner name, size string and placement so a later call can reuse it.
		BannerView.IListener listener = new BannerView.IListener()
		{
			@Override
			public void onBannerClick(BannerView bannerAdView)
			{
				ChocolateLogger.i(TAG, "onBannerClick. placement: " + mPartner.getAdPlacement() +
					" size: " + mAdSize.toString());

				if (mBannerListener != null) {
					mBannerListener.onBannerAdClicked(UnityAdsMediator.this, bannerAdView);
				}
			}

			@Override
			public void onBannerFailedToLoad(BannerView bannerAdView, final BannerErrorInfo bannerErrorInfo)
			{
				ChocolateLogger.i(TAG, "onBannerFailedToLoad. placement: " + mPartner.getAdPlacement() +
					" size: " + mAdSize.toString() +
					" error: " + bannerErrorInfo.errorMessage);

				if (mBannerListener != null) {
					// Banner load failures always use code 0, with the SDK's error code passed as
					// the message.
					mBannerListener.onBannerAdFailed(
						UnityAdsMediator.this,
						bannerAdView,
						0,
						bannerErrorInfo.errorCode + ""
					);
				}
			}

			@Override
			public void onBannerLeftApplication(BannerView bannerAdView)
			{
				ChocolateLogger.i(TAG, "onBannerLeftApplication. placement: " + mPartner.getAdPlacement() +
					" size: " + mAdSize.toString());
			}

			@Override
			public void onBannerLoaded(BannerView bannerAdView)
			{
				ChocolateLogger.i(TAG, "onBannerLoaded. placement: " + mPartner.getAdPlacement() +
					" size: " + mAdSize.toString());

				Cache.putView(
					mPartner.getPartnerName(),
					mAdSize.toString(),
					mPlacement,
					bannerAdView
				);

				if (mBannerListener != null) {
					mBannerListener.onBannerAdLoaded(UnityAdsMediator.this, bannerAdView);
				}
			}
		};

		try {
			// A cached view is reused only if it was made with this same context; otherwise it is
			// evicted and a fresh banner is loaded.
			View adView = Cache.getView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
			ChocolateLogger.d(TAG, "BannerCache. view: " + adView);
			if (adView != null) {
				if (adView.getContext() != null && adView.getContext().equals(mContext)) {
					ChocolateLogger.d(TAG, "BannerCache. found banner view in cache: " + adView + " for key: " + mPartner.getPartnerName());
					((BannerView)adView).setListener(listener);
					// The listener is rebound first so later clicks reach this call's listener.
					// Calling onBannerLoaded directly then reports the load and puts the view back
					// into the cache.
					listener.onBannerLoaded((BannerView)adView);
					return;
				} else {
					ChocolateLogger.w(TAG, "BannerCache. found banner view in cache, but different original context.  " +
						"view context: " + adView.getContext() + " current: " + mContext + " for key: " + mPartner.getPartnerName());
					Cache.removeView(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);
				}
			}
		} catch (Throwable e) {
			ChocolateLogger.e(TAG, "cached native ad failed: " + e);
		}

		BannerView bannerView = new BannerView((Activity)mContext, mPartner.getAdPlacement(), createBannerSize());
		bannerView.setListener(listener);
		ChocolateLogger.i(TAG, "banner requested." +
			"  game id: " + mPartner.getAdUnitId() +
			" placement: " + mPartner.getAdPlacement());
		bannerView.load();
	}

	@Override
	public void showInterstitialAd()
	{
		showIfReady();
	}

	@Override
	public void showPushdownAd()
	{

	}

	@Override
	public void showRewardedAd()
	{
		showIfReady();
	}

	private UnityBannerSize createBannerSize()
	{
		return new UnityBannerSize(mAdSize.getWidth(), mAdSize.getHeight());
	}

	private void showIfReady() {
		// A show needs both SDK readiness and an Activity. Otherwise reportError, with wasShown
		// true, yields onRewardedVideoShownError for rewarded ads or onInterstitialFailed with
		// code 3 for interstitials.
		if (UnityAdsImplementation.isReady(mPartner.getAdPlacement()) && mContext instanceof Activity) {
			ChocolateLogger.d(TAG, "show. " + (rewarded ? "Rewarded" : "Interstitial"));
			// Only an Activity context reaches this cast; any other fails through the path below.
			UnityAds.show(((Activity)mContext), mPartner.getAdPlacement());
		} else {
			if (listener != null) {
				ChocolateLogger.d(TAG, "show. failed; not ready or no Activity: " + (rewarded ? "Rewarded" : "Interstitial"));
				listener.reportError(UnityAds.UnityAdsError.INTERNAL_ERROR, mPartner.getAdPlacement(), true);
			}
		}
	}

	private void requestAd(boolean rewarded)
	{
		if (rewarded) {
 			// Each request builds a new listener and replaces the field, so earlier listeners no
 			// longer receive show-path errors.
 			listener = new UnityAdsListener(this, mPartner, mMediationRewardVideoListener);
		} else {
  			listener = new UnityAdsListener(this, mPartner, mInterstitialListener);
		}
		AdsProperties.setListener(listener);
		//	Check if currently initialized
		if (UnityAds.isInitialized()) {
			if (UnityAdsImplementation.isReady(mPartner.getAdPlacement())) {
				ChocolateLogger.d(TAG, "loadAd. found placement fill in native unity cache. " +
					"partner: " + mPartner.getAdPlacement()
					+ " type: " + (rewarded ? "rewarded" : "interstitial")
					+ " game id: " + mPartner.getAdUnitId());
				// Calling the ready callback directly fires the loaded event, and its ready flag
				// keeps a later SDK ready call from repeating it.
				listener.onUnityAdsReady(mPartner.getAdPlacement());
			} else {
				ChocolateLogger.d(TAG, "loadAd. UnityAds.isReady is false. no fill. " +
					mPartner.getAdPlacement() + " type: " +
					(rewarded ? "rewarded" : "interstitial")
					+ " game id: " + mPartner.getAdUnitId());
				// With started false and the placement not ready, the listener reports a load
				// failure with code 3.
				listener.onUnityAdsError(UnityAds.UnityAdsError.INTERNAL_ERROR, null);
			}
		} else {
			ChocolateLogger.d(TAG, "loadAd. type: " +
				(rewarded ? "rewarded" : "interstitial") + " placement " + mPartner.getAdPlacement()
				+ " game id: " + mPartner.getAdUnitId()
				+ " not initialized. return no fill.");
			// The listener maps this to load-failure code 8, unless the placement still reports
			// ready, in which case it reports loaded.
			listener.onUnityAdsError(UnityAds.UnityAdsError.NOT_INITIALIZED, null);
		}
	}
}
