// Stand-in for the Nimbus SDK (sdk.core.render.RenderedAd), not the SDK.
package sdk.core.render

import android.view.View
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdListener
import com.facebook.ads.RewardedVideoAdListener
import sdk.core.AdError
import sdk.core.AdResponse
import c.b.l.g_2 as AdEvent
import com.facebook.ads.AdError as FacebookAdError

/**
 * An Audience Network ad rendered for a bid, and the listener of that ad. When the ad loads it runs
 * its [Callback], which shows the ad (false: not shown, a RENDERER_ERROR); the ad's callbacks become
 * this controller's events (impression, click, completion, destroyed) and errors.
 */
class RenderedAd(private val callback: Callback, val response: AdResponse) : Presentation(),
    NativeAdListener, InterstitialAdListener, RewardedVideoAdListener {

    fun interface Callback {
        fun RenderedAd.onLoaded(ad: Ad?): Boolean
    }

    /** The ad's view, once it is shown in a container. */
    var view: View? = null
    private var destroyed = false

    /** The Audience Network ad shows itself once loaded. */
    override fun start() {}

    override fun stop() {}

    override fun destroy() {
        if (destroyed) return
        destroyed = true
        (view?.parent as? ViewGroup)?.removeView(view)
        event(AdEvent.DESTROYED)
    }

    override fun onAdLoaded(ad: Ad) {
        if (!with(callback) { onLoaded(ad) }) fail(AdError(AdError.Type.RENDERER_ERROR, "Facebook ad not shown", null))
    }

    override fun onError(ad: Ad, adError: FacebookAdError) =
        fail(AdError(AdError.Type.RENDERER_ERROR, "Facebook ${adError.errorCode}: ${adError.errorMessage}", null))

    override fun onAdClicked(ad: Ad) = event(AdEvent.CLICKED)

    override fun onLoggingImpression(ad: Ad) = event(AdEvent.IMPRESSION)

    override fun onMediaDownloaded(ad: Ad) {}

    override fun onInterstitialDisplayed(ad: Ad) {}

    override fun onInterstitialDismissed(ad: Ad) = destroy()

    override fun onRewardedVideoCompleted() = event(AdEvent.COMPLETED)

    override fun onRewardedVideoClosed() = destroy()
}
