/*
 * Renders Audience Network ads from an AdResponse bid: banners and native ads go into a caller's
 * ViewGroup, while interstitials and rewarded video are shown full screen from an Activity. Each
 * path initializes the SDK if needed, creates the matching ad object, and wraps it in a
 * RenderedAd. That RenderedAd acts as the load listener, and its callback attaches or shows the ad
 * once the loaded ad matches. Loading always passes the bid markup. The companion holds mutable
 * settings shared by all instances: the placement list used for 50-high banner sizing and an
 * optional native view factory.
 */
package com.valtator.render

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import sdk.core.AdError
import sdk.core.AdResponse
import sdk.core.Logger
import sdk.core.activity.ActivityAdRenderer
import sdk.core.render.AdRenderer
import sdk.core.render.Presentation
import sdk.core.render.RenderedAd
import com.facebook.ads.AdExperienceType
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdView
import com.facebook.ads.RewardedVideoAd

class FANAdRenderer : AdRenderer, AdRenderer.Installable, ActivityAdRenderer {

    /**
     * Registers this instance under "facebook" in both registries, so lookups by either map find
     * the same renderer.
     */
    override fun install() {
        AdRenderer.renderers[FACEBOOK] = this
        AdRenderer.renderersByName[FACEBOOK] = this
    }

    /** Builds the view for a native ad; returning null falls back to [NativeAdView.render]. */
    interface NativeViewFactory {
        fun createNativeView(container: ViewGroup, nativeAd: NativeAd): View?
    }

    /**
     * Handles only "static" and "native"; any other type, or an exception thrown while building or
     * starting a load, reaches the listener as RENDERER_ERROR.
     */
    override fun <T> render(nimbusAd: AdResponse, viewGroup: ViewGroup, listener: T?) where T : AdRenderer.Listener, T : AdError.Listener {
        // Uses the container's context, so the SDK is initialized lazily on the first render.
        if (!AudienceNetworkAds.isInitialized(viewGroup.context)) AudienceNetworkAds.initialize(viewGroup.context)
        try {
            when (nimbusAd.type()) {
                "static" -> {
                    val view = AdView(viewGroup.context, nimbusAd.placementId(), getAdSize(nimbusAd))
                    // Adds the banner only when the reported ad has this view's placement id; the
                    // boolean tells RenderedAd whether the ad was attached.
                    val adRenderer = RenderedAd(
                        RenderedAd.Callback { foundAd ->
                            if (view.placementId == foundAd?.placementId) {
                                this.view = view
                                viewGroup.addView(view, LayoutParams(MATCH_PARENT, MATCH_PARENT))
                                true
                            } else false
                        }, nimbusAd
                    );
                    // The listener receives the RenderedAd before loading starts, so the view is
                    // added later, when the callback fires.
                    listener?.onAdRendered(adRenderer)
                    view.loadAd(
                            view.buildLoadAdConfig()
                                    .withAdListener(adRenderer)
                                    .withBid(nimbusAd.markup())
                                    .build()
                    )
                }
                "native" -> {
                    val nativeAd = NativeAd(viewGroup.context, nimbusAd.placementId())
                    val adRenderer = RenderedAd(
                        RenderedAd.Callback { foundAd ->
                            if (nativeAd == foundAd || nativeAd.isAdLoaded) {
                                val view = nativeViewFactory?.createNativeView(viewGroup, nativeAd) ?: NativeAdView.render(
                                        viewGroup.context, nativeAd
                                )
                                this.view = view
                                viewGroup.addView(view, LayoutParams(MATCH_PARENT, MATCH_PARENT))
                                true
                            } else false
                        }, nimbusAd
                    );
                    listener?.onAdRendered(adRenderer)
                    // Caching all media means images and video are requested with the ad itself.
                    nativeAd.loadAd(
                            nativeAd.buildLoadAdConfig()
                                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                                    .withBid(nimbusAd.markup())
                                    .withAdListener(adRenderer)
                                    .build()
                    )
                }
                else -> listener?.onError(
                    AdError(
                        AdError.Type.RENDERER_ERROR,
                        "Facebook ad not supported by this renderer",
                        null
                    )
                )
            }
        } catch (e: Exception) {
            listener?.onError(AdError(AdError.Type.RENDERER_ERROR, "Error loading Facebook Ad", e))
        }
    }

    /**
     * Returns the RenderedAd at once, before loading completes. It returns null for unsupported
     * types, or after an exception, which is logged as a warning without the exception itself.
     */
    override fun render(nimbusAd: AdResponse, activity: Activity): Presentation? {
        if (!AudienceNetworkAds.isInitialized(activity)) AudienceNetworkAds.initialize(activity)
        return try {
            when (nimbusAd.type()) {
                "video" -> {
                    val rewardedVideoAd = RewardedVideoAd(activity, nimbusAd.placementId())
                    val adRenderer = RenderedAd(
                        RenderedAd.Callback { foundAd ->
                            if (rewardedVideoAd == foundAd && rewardedVideoAd.isAdLoaded) {
                                rewardedVideoAd.show()
                            } else false
                        }, nimbusAd
                    )
                    rewardedVideoAd.loadAd(
                            rewardedVideoAd.buildLoadAdConfig()
                                    .withAdExperience(AdExperienceType.AD_EXPERIENCE_TYPE_REWARDED_INTERSTITIAL)
                                    .withBid(nimbusAd.markup())
                                    .withAdListener(adRenderer)
                                    .build()
                    )
                    adRenderer
                }
                "static" -> {
                    val interstitialAd = InterstitialAd(activity, nimbusAd.placementId())
                    val adRenderer = RenderedAd(
                        RenderedAd.Callback { foundAd ->
                            if (interstitialAd == foundAd && interstitialAd.isAdLoaded) {
                                interstitialAd.show()
                            } else false
                        }, nimbusAd
                    )
                    interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig().withCacheFlags(CacheFlag.ALL).withBid(nimbusAd.markup()).withAdListener(
                                adRenderer
                        ).build()
                    )
                    adRenderer
                }
                else -> null
            }
        } catch (e: Exception) {
            Logger.log(Log.WARN, "Error loading Facebook Ad")
            null
        }
    }

    companion object {
        const val FACEBOOK = "facebook"

        /** Placements whose 50 high banners are requested as 320x50 instead of full width. */
        @JvmField
        var placementIds: Collection<String>? = null
        /**
         * A null list counts as no placement listed, so the result is false.
         */
        private fun isPlacementListed(ad: AdResponse) = placementIds?.contains(ad.placementId()) ?: false

        /**
         * Volatile so a factory set on one thread is seen by the thread that renders.
         */
        @JvmField
        @Volatile
        var nativeViewFactory: NativeViewFactory? = null

        fun setNativeViewFactory(factory: NativeViewFactory?) {
            nativeViewFactory = factory
        }

        fun setPlacementIds(ids: Collection<String>?) {
            placementIds = ids
        }

        /**
         * Maps the response height to a size, e.g. 50 with a listed placement gives BANNER_320_50
         * and otherwise BANNER_HEIGHT_50. Any height other than 250, 50 or 90 gives null, which is
         * passed unchanged to the AdView constructor.
         */
        fun getAdSize(ad: AdResponse): AdSize? {
            return when (ad.height()) {
                250 -> AdSize.RECTANGLE_HEIGHT_250
                50 -> if (isPlacementListed(ad)) AdSize.BANNER_320_50 else AdSize.BANNER_HEIGHT_50
                90 -> AdSize.BANNER_HEIGHT_90
                else -> null
            };
        }
    }
}
