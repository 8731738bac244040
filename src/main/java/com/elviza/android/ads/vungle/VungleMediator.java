/*
 * Connects the Vungle SDK to the Mediator contract for interstitial, rewarded and banner ads. init
 * starts the SDK with the first partner's ad unit id; loads check Vungle.canPlayAd and either
 * report a ready ad at once or fetch one, and show calls play it while turning SDK callbacks into
 * listener events. Banners go through showBannerAd and playBanner, which builds a VungleBanner on
 * the UI thread and keeps it in Cache under partner name, size and placement until
 * renderNativeAdView takes it out, renders it and returns it as the view. The rewardGranted flag,
 * shared by the rewarded callbacks, lets completion through once.
 */
package com.elviza.android.ads.vungle;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.VisibleForTesting;

import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.LVDOAdUtil;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VungleMediator extends Mediator {
  /**
   * Also used as the tag by BannerPlayAdCallback, VungleInitListener and VungleLoadAdCallback.
   */
  public static final String LOG_TAG = "VungleMediator";

  /**
   * Flipped by whichever of onAdEnd with a successful view or onAdRewarded runs first in
   * playRewarded; compareAndSet stops onRewardedVideoCompleted from being sent twice when both
   * fire. Nothing in this class sets it back to false; the flag is reachable through
   * getRewardGranted.
   */
  private AtomicBoolean rewardGranted = new AtomicBoolean(false);

  public VungleMediator(Partner partner, Context context) {
    super(partner, context);
  }

  @Override
  public boolean isGDPRReady() {
    return true;
  }

  /**
   * Only the exact string banner allows concurrent requests; interstitial, rewarded and every
   * other type return false, and a null argument throws NullPointerException from equals.
   */
  @Override
  public boolean isConcurrentRequestAllowed(String needRequestAdType) {
    // Always allow concurrency for banners
    return needRequestAdType.equals("banner");
  }

  @Override
  public int minSDKIntVersion() {
    // KITKAT is API level 19, the lowest Android version this mediator reports it supports.
    return Build.VERSION_CODES.KITKAT;
  }

  @Override
  public void clear() {}

  /**
   * Only the first partner's ad unit id serves as the Vungle app id; a null or empty list leaves
   * appId null, and that null is still passed to Vungle.init. The SDK receives the application
   * context, not the caller's context.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  @Override
  public void init(Context context, List<Partner> partners) {
    ChocolateLogger.i(LOG_TAG, "init partners: " + partners);
    String appId = null;
    if (partners != null && partners.size() > 0) {
      appId = partners.get(0).getAdUnitId();
    }
    ChocolateLogger.i(LOG_TAG, "init vungle. appId: " + appId);
    // A final copy is needed because appId is reassigned above and the anonymous listener can only
    // capture effectively final locals.
    final String initAppId = appId;
    // The listener overrides only onSuccess; auto-cache and error events fall back to
    // VungleInitListener's debug logging.
    Vungle.init(
        appId,
        context.getApplicationContext(),
        new VungleInitListener() {
          @Override
          public void onSuccess() {
            ChocolateLogger.i(LOG_TAG, "init onSuccess. appId: " + initAppId);
          }
        });
  }

  @Override
  public boolean isBannerSupported() {
    // These three sizes are exactly the ones toVungleAdSize maps; any other AdSize returns false.
    return mAdSize.equals(AdSize.MEDIUM_RECTANGLE_300_250)
        || mAdSize.equals(AdSize.BANNER_320_50)
        || mAdSize.equals(AdSize.LEADERBOARD_728_90/*728 x 90*/);
  }

  @Override
  public void pause() {}

  @Override
  public void resume() {}

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  @Override
  public void loadInterstitialAd() {
    loadAd(false);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  @Override
  public void loadRewardedAd() {
    loadAd(true);
  }

  /**
   * Shared by interstitial and rewarded loads. If the SDK is initialized and already holds a
   * playable ad for the placement, the matching listener hears loaded straight away; if it is
   * initialized but not ready, loadRewarded or loadInterstitial fetches the ad; if it is not
   * initialized, the matching listener gets a failure with code 8. A null listener means the
   * outcome is only logged.
   */
  private void loadAd(boolean rewarded) {
    if (Vungle.isInitialized()) {
      if (Vungle.canPlayAd(mPartner.getAdPlacement())) {
        ChocolateLogger.d(
            LOG_TAG,
            "loadAd() ad cached natively. placementId: " + mPartner.getAdPlacement());

        if (rewarded) {
          if (mMediationRewardVideoListener != null) {
            mMediationRewardVideoListener.onRewardedVideoLoaded(this, null);
          }
        } else {
          if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialLoaded(VungleMediator.this, null);
          }
        }
      } else {
        if (rewarded) {
          loadRewarded(mPartner.getAdPlacement());
        } else {
          loadInterstitial(mPartner.getAdPlacement());
        }
      }
    } else {
      ChocolateLogger.d(
          LOG_TAG,
          "loadAd() Vungle is NOT initialized.  Ad fail.  PlacementId: "
              + mPartner.getAdPlacement()
              + "  appId: "
              + mPartner.getAdUnitId()
              + " type: "
              + mPartner.getType());

      if (rewarded) {
        if (mMediationRewardVideoListener != null) {
          mMediationRewardVideoListener.onRewardedVideoFailed(this, null, 8, null);
        }
      } else {
        if (mInterstitialListener != null) {
          mInterstitialListener.onInterstitialFailed(this, null, 8, null);
        }
      }
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  @Override
  public void showBannerAd() {
    // The same config is used to check for a ready banner, to load one and to build the view, so
    // size and mute settings agree across all three steps; banners always play muted.
    final BannerAdConfig config = new BannerAdConfig();
    config.setAdSize(toVungleAdSize());
    config.setMuted(true);

    // Only clicks are forwarded to the banner listener; every other play event is just logged by
    // BannerPlayAdCallback.
    PlayAdCallback playBannerAdCallback =
        new BannerPlayAdCallback() {
          @Override
          public void onAdClick(final String placementId) {
            ChocolateLogger.i(LOG_TAG, "onAdClick: " + placementId);
            getBannerListener(VungleMediator.this).onBannerAdClicked(VungleMediator.this, null);
          }
        };

    // Used only when no banner is ready: success goes through showBanner into playBanner with the
    // same config and play callback, and an error reports failure code 0 to the banner listener.
    LoadAdCallback loadAdCallback =
        new LoadAdCallback() {
          @Override
          public void onAdLoad(String id) {
            ChocolateLogger.i(LOG_TAG, "onAdLoad: placementId: " + id);

            showBanner(VungleMediator.this, config, playBannerAdCallback);
          }

          @Override
          public void onError(String id, VungleException vungleException) {
            ChocolateLogger.w(
                LOG_TAG, "onError: placementId: " + id + " vungle error: " + vungleException);

            getBannerListenerOnError(VungleMediator.this)
                .onBannerAdFailed(VungleMediator.this, null, 0, null);
          }
        };

    // A banner already available for this placement and size is played at once; otherwise
    // loadBanner fetches one and loadAdCallback plays it when it arrives.
    if (Banners.canPlayAd(mPartner.getAdPlacement(), config.getAdSize())) {
      ChocolateLogger.i(
          LOG_TAG, "showBannerAd.  Banners.canPlayAd: true. " + mPartner.getAdPlacement());

      playBanner(config, playBannerAdCallback);
    } else {
      ChocolateLogger.i(
          LOG_TAG, "showBannerAd.  Banners.canPlayAd: false. " + mPartner.getAdPlacement());

      Banners.loadBanner(mPartner.getAdPlacement(), config, loadAdCallback);
    }
  }

  /**
   * Static entry point that forwards to the private playBanner of the given mediator; the load
   * callback reaches playBanner through it.
   */
  public static void showBanner(
      final VungleMediator vungleMediator,
      final BannerAdConfig config,
      final PlayAdCallback playBannerAdCallback) {
    vungleMediator.playBanner(config, playBannerAdCallback);
  }

  /**
   * Banner creation runs on the UI thread because it creates and configures a view. A null banner
   * from Banners.getBanner reports failure code 0 and stops; otherwise the banner is cached, the
   * listener hears loaded, and a detach listener is attached for cleanup.
   */
  private void playBanner(
      final BannerAdConfig config, final PlayAdCallback playBannerAdCallback) {
    LVDOAdUtil.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            ChocolateLogger.i(
                LOG_TAG,
                "Banners.canPlayAd: true. " + VungleMediator.this.mPartner.getAdPlacement());

            final VungleBanner banner =
                Banners.getBanner(
                    VungleMediator.this.mPartner.getAdPlacement(),
                    config,
                    playBannerAdCallback);
            if (banner == null) {
              ChocolateLogger.i(
                  LOG_TAG,
                  "vungleBanner == null: " + VungleMediator.this.mPartner.getAdPlacement());
              getBannerListenerOnFailure(VungleMediator.this)
                  .onBannerAdFailed(VungleMediator.this, null, 0, null);
              return;
            }

            // The SDK's own lifecycle handling of this banner is turned off; teardown is done by
            // the detach listener added below.
            banner.disableLifeCycleManagement(true);

            // The key must match renderNativeAdView's lookup: partner name, mAdSize.toString() and
            // mPlacement, read here through the static getters. Caching comes before
            // onBannerAdLoaded so a listener that asks for the view straight away finds it.
            Cache.putAdObject(
                VungleMediator.this.mPartner.getPartnerName(),
                getAdSize(VungleMediator.this).toString(),
                getPlacement(VungleMediator.this),
                new VungleBannerWrapper(banner));

            getBannerListenerOnLoad(VungleMediator.this)
                .onBannerAdLoaded(VungleMediator.this, null);

            // Once the banner leaves its window it is finished and destroyed; any Throwable from
            // the SDK is logged and swallowed so it does not escape the detach callback.
            banner.addOnAttachStateChangeListener(
                new View.OnAttachStateChangeListener() {
                  @Override
                  public void onViewAttachedToWindow(View v) {
                    ChocolateLogger.i(
                        LOG_TAG,
                        "onViewAttachedToWindow: " + VungleMediator.this.mPartner.getAdPlacement());
                  }

                  @Override
                  public void onViewDetachedFromWindow(View v) {
                    try {
                      ChocolateLogger.i(
                          LOG_TAG,
                          "onViewDetachedFromWindow (destroyAd): "
                              + VungleMediator.this.mPartner.getAdPlacement());
                      banner.finishAd();
                      banner.destroyAd();
                    } catch (Throwable t) {
                      ChocolateLogger.e(LOG_TAG, "onViewDetachedFromWindow", t);
                    }
                  }
                });
          }
        });
  }

  /**
   * @param vungleMediator mediator
   * @return BannerListener
   */
  public static MediationBannerListener getBannerListener(VungleMediator vungleMediator) {
    return vungleMediator.mBannerListener;
  }

  /**
   * All four banner listener getters return the same mBannerListener field; the click, failure,
   * error and load paths each call their own one.
   */
  public static MediationBannerListener getBannerListenerOnFailure(VungleMediator vungleMediator) {
    return vungleMediator.mBannerListener;
  }

  public static MediationBannerListener getBannerListenerOnError(VungleMediator vungleMediator) {
    return vungleMediator.mBannerListener;
  }

  public static MediationBannerListener getBannerListenerOnLoad(VungleMediator vungleMediator) {
    return vungleMediator.mBannerListener;
  }

  public static AdSize getAdSize(VungleMediator vungleMediator) {
    return vungleMediator.mAdSize;
  }

  /**
   * Returns mPlacement, which forms part of the Cache key; SDK calls use mPartner.getAdPlacement()
   * instead.
   */
  public static String getPlacement(VungleMediator vungleMediator) {
    return vungleMediator.mPlacement;
  }

  /**
   * BANNER_320_50 maps to BANNER and MEDIUM_RECTANGLE_300_250 to VUNGLE_MREC; every other size
   * falls through to BANNER_LEADERBOARD, which fits LEADERBOARD_728_90, the only other size
   * isBannerSupported accepts.
   */
  private com.vungle.warren.AdConfig.AdSize toVungleAdSize() {
    if (mAdSize.equals(AdSize.BANNER_320_50)) {
      return com.vungle.warren.AdConfig.AdSize.BANNER;
    } else if (mAdSize.equals(AdSize.MEDIUM_RECTANGLE_300_250)) {
      return com.vungle.warren.AdConfig.AdSize.VUNGLE_MREC;
    }
    return com.vungle.warren.AdConfig.AdSize.BANNER_LEADERBOARD;
  }

  @Override
  public View renderNativeAdView() {
    // Reads back the wrapper playBanner stored under the same three key parts; any other object
    // type under this key would throw ClassCastException at the cast.
    VungleBannerWrapper bannerWrapper =
        (VungleBannerWrapper)
            Cache.getAdObject(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);

    if (bannerWrapper != null && bannerWrapper.banner != null) {
      ChocolateLogger.i(
          LOG_TAG, "renderNativeAdView: " + bannerWrapper.banner);

      // Render the ad with the cached VungleBanner.
      VungleBanner vungleBanner = bannerWrapper.banner;
      vungleBanner.renderAd();

      // Remove it from the cache now that it has rendered.
      Cache.removeAdObject(mPartner.getPartnerName(), mAdSize.toString(), mPlacement);

      // The cache entry is gone now, so a second call for the same key returns null until
      // playBanner stores another banner.
      return vungleBanner;
    }

    ChocolateLogger.i(LOG_TAG, "renderNativeAdView: null");
    return null;
  }

  @Override
  public void showInterstitialAd() {
    ChocolateLogger.d(LOG_TAG, "showInterstitialAd: " + mPartner.getAdPlacement());

    // Only exceptions thrown synchronously by playInterstitial are caught here and reported as
    // failure code 3; failures the SDK reports later arrive through the play callback's onError,
    // also as code 3.
    try {
      playInterstitial();
    } catch (Exception e) {
      ChocolateLogger.e(
          LOG_TAG,
          "showInterstitialAd failed.  re-try: " + mPartner.getAdPlacement() + " exception: " + e);
      if (mInterstitialListener != null) {
        mInterstitialListener.onInterstitialFailed(VungleMediator.this, null, 3, null);
      }
    }
  }

  @Override
  public void showRewardedAd() {
    ChocolateLogger.d(LOG_TAG, "showRewardedAd() placementId: " + mPartner.getAdPlacement());

    try {
      // Synchronous failures become onRewardedVideoShownError with code 3, the same code the play
      // callback's onError sends.
      playRewarded();
    } catch (Exception e) {
      ChocolateLogger.e(
          LOG_TAG,
          "showRewardedAd() failed.  re-try.  placementId: "
              + mPartner.getAdPlacement()
              + " exception: "
              + e);
      if (mMediationRewardVideoListener != null) {
        mMediationRewardVideoListener.onRewardedVideoShownError(this, null, 3);
      }
    }
  }

  /**
   * Reached only from loadAd when no ad is ready; success reports loaded and any SDK error reports
   * failure code 3, each skipped when no interstitial listener is set.
   */
  private void loadInterstitial(final String placementId) {
    ChocolateLogger.d(LOG_TAG, "loadInterstitial: " + placementId);
    Vungle.loadAd(
        placementId,
        new LoadAdCallback() {
          @Override
          public void onAdLoad(String id) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdLoad: " + id);
            if (mInterstitialListener != null) {
              mInterstitialListener.onInterstitialLoaded(VungleMediator.this, null);
            }
          }

          @Override
          public void onError(final String id, VungleException t) {
            ChocolateLogger.d(LOG_TAG, "interstitial onError: " + id, t);
            if (mInterstitialListener != null) {
              mInterstitialListener.onInterstitialFailed(VungleMediator.this, null, 3, null);
            }
          }
        });
  }

  private void playInterstitial() {
    // Start, end, error and click events reach the interstitial listener; reward,
    // left-application, viewed and creative events are only logged.
    Vungle.playAd(
        mPartner.getAdPlacement(),
        null,
        new PlayAdCallback() {
          @Override
          public void onAdStart(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdStart: " + placementId);
            if (mInterstitialListener != null) {
              mInterstitialListener.onInterstitialShown(VungleMediator.this, null);
            }
          }

          // Both onAdEnd overloads send onInterstitialDismissed; the completion and click flags
          // play no part for interstitials.
          @Override
          public void onAdEnd(
              final String placementId,
              final boolean completed,
              final boolean isCallToActionClicked) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdEnd (B): " + placementId);
            if (mInterstitialListener != null) {
              mInterstitialListener.onInterstitialDismissed(VungleMediator.this, null);
            }
          }

          @Override
          public void onAdEnd(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdEnd (A): " + placementId);
            if (mInterstitialListener != null) {
              mInterstitialListener.onInterstitialDismissed(VungleMediator.this, null);
            }
          }

          @Override
          public void onError(final String placementId, final VungleException exception) {
            ChocolateLogger.e(LOG_TAG, "interstitial onError: " + placementId, exception);

            if (mInterstitialListener != null) {
              mInterstitialListener.onInterstitialFailed(VungleMediator.this, null, 3, null);
            }
          }

          @Override
          public void onAdClick(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdClick: " + placementId);
            if (mInterstitialListener != null) {
              mInterstitialListener.onInterstitialClicked(VungleMediator.this, null);
            }
          }

          @Override
          public void onAdRewarded(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdRewarded: " + placementId);
          }

          @Override
          public void onAdLeftApplication(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdLeftApplication: " + placementId);
          }

          @Override
          public void onAdViewed(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "interstitial onAdViewed: " + placementId);
          }

          @Override
          public void creativeId(final String creativeId) {
            ChocolateLogger.d(LOG_TAG, "interstitial creativeId: " + creativeId);
          }
        });
  }

  /**
   * Reached only from loadAd when no ad is ready; success reports loaded and any SDK error reports
   * failure code 3 to the rewarded listener.
   */
  private void loadRewarded(final String placementId) {
    ChocolateLogger.d(LOG_TAG, "loadRewarded: " + placementId);
    Vungle.loadAd(
        placementId,
        new LoadAdCallback() {
          @Override
          public void onAdLoad(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "rewarded onAdLoad: " + placementId);
            if (mMediationRewardVideoListener != null) {
              mMediationRewardVideoListener.onRewardedVideoLoaded(VungleMediator.this, null);
            }
          }

          @Override
          public void onError(final String placementId, VungleException t) {
            ChocolateLogger.d(LOG_TAG, "rewarded onError: " + placementId, t);

            if (mMediationRewardVideoListener != null) {
              mMediationRewardVideoListener.onRewardedVideoFailed(
                  VungleMediator.this, null, 3, null);
            }
          }
        });
  }

  private void playRewarded() {
    // Start maps to shown, end to dismissed, error to a shown error with code 3, and a successful
    // view or onAdRewarded to completed, guarded by rewardGranted; clicks and the remaining events
    // are only logged.
    Vungle.playAd(
        mPartner.getAdPlacement(),
        null,
        new PlayAdCallback() {
          @Override
          public void onAdStart(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "rewarded onAdStart: " + placementId);
            if (mMediationRewardVideoListener != null) {
              mMediationRewardVideoListener.onRewardedVideoShown(VungleMediator.this, null);
            }
          }

          @Override
          public void onAdEnd(
              final String placementId,
              final boolean wasSuccessfulView,
              final boolean wasCallToActionClicked) {
            ChocolateLogger.d(
                LOG_TAG,
                "rewarded onAdEnd:"
                    + placementId
                    + " wasSuccessfulView: "
                    + wasSuccessfulView
                    + " wasCallToActionClicked: "
                    + wasCallToActionClicked);

            // A successful view earns the reward here unless onAdRewarded already took the flag.
            // For example, if onAdRewarded fires first it sets the flag to true, this
            // compareAndSet(false, true) then fails, and only dismissal is sent. Completion is
            // sent before dismissal so the listener sees them in that order.
            if (wasSuccessfulView && mMediationRewardVideoListener != null) {
              if (rewardGranted.compareAndSet(false, true)) {
                mMediationRewardVideoListener.onRewardedVideoCompleted(VungleMediator.this, null);
              }
            }

            if (mMediationRewardVideoListener != null) {
              mMediationRewardVideoListener.onRewardedVideoDismissed(VungleMediator.this, null);
            }
          }

          // The short overload never reports completion, only dismissal.
          @Override
          public void onAdEnd(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "rewarded onAdEnd: " + placementId);
            if (mMediationRewardVideoListener != null) {
              mMediationRewardVideoListener.onRewardedVideoDismissed(VungleMediator.this, null);
            }
          }

          @Override
          public void onError(final String placementId, final VungleException e) {
            ChocolateLogger.e(LOG_TAG, "rewarded onError: " + placementId, e);

            if (mMediationRewardVideoListener != null) {
              mMediationRewardVideoListener.onRewardedVideoShownError(VungleMediator.this, null, 3);
            }
          }

          @Override
          public void onAdClick(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "rewarded onAdClick: " + placementId);
          }

          @Override
          public void onAdRewarded(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "rewarded onAdRewarded: " + placementId);
            // The listener is checked before compareAndSet, so with no listener the flag stays
            // false and a later successful onAdEnd can still send completion if a listener is set
            // by then.
            if (mMediationRewardVideoListener != null && rewardGranted.compareAndSet(false, true)) {
              mMediationRewardVideoListener.onRewardedVideoCompleted(VungleMediator.this, null);
            }
          }

          @Override
          public void onAdLeftApplication(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "rewarded onAdLeftApplication: " + placementId);
          }

          @Override
          public void onAdViewed(final String placementId) {
            ChocolateLogger.d(LOG_TAG, "rewarded onAdViewed: " + placementId);
          }

          @Override
          public void creativeId(final String creativeId) {
            ChocolateLogger.d(LOG_TAG, "rewarded creativeId: " + mPartner.getAdPlacement());
          }
        });
  }

  @Override
  public void showPushdownAd() {}

  /** Holds a loaded banner in the ad cache until it is rendered. */
  public static class VungleBannerWrapper {
    /**
     * Read directly by renderNativeAdView; a null banner there gives the same null result as a
     * cache miss.
     */
    public VungleBanner banner;

    public VungleBannerWrapper(VungleBanner banner) {
      this.banner = banner;
    }
  }

  /**
   * @param vungleMediator mediator
   * @return AtomicBoolean
   */
  public static AtomicBoolean getRewardGranted(VungleMediator vungleMediator) {
    // Returns the live AtomicBoolean itself, so callers can read or change the completion guard
    // the rewarded callbacks use.
    return vungleMediator.rewardGranted;
  }
}
