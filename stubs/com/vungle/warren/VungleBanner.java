// Stand-in for the Vungle SDK (com.vungle.warren), not the SDK: only what this library calls.
package com.vungle.warren;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner view of a placement and size. renderAd starts it (start, viewed), a click reports
 * onAdClick, finishAd ends it (onAdEnd) and destroyAd makes it a dead view that the placement no
 * longer plays.
 */
public class VungleBanner extends FrameLayout {

    private final String placementId;
    private final AdConfig.AdSize size;
    private PlayAdCallback callback;
    private boolean lifeCycleManagementDisabled;

    VungleBanner(Context context, String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.size = size;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        setOnClickListener(v -> report(c -> c.onAdClick(placementId)));
    }

    private void report(java.util.function.Consumer<PlayAdCallback> event) {
        PlayAdCallback c = callback;
        if (c != null) {
            Vungle.handler.post(() -> event.accept(c));
        }
    }

    /**
     * Only stored here, and nothing reads it. With lifecycle management on, the SDK's banner
     * renders by itself when shown. This stub never renders until renderAd is called.
     */
    public void disableLifeCycleManagement(boolean disable) {
        lifeCycleManagementDisabled = disable;
    }

    public void renderAd() {
        report(c -> {
            c.onAdStart(placementId);
            c.onAdViewed(placementId);
        });
    }

    public void finishAd() {
        report(c -> c.onAdEnd(placementId, true, false));
    }

    public void destroyAd() {
        callback = null;
        Banners.remove(placementId, size);
    }
}
