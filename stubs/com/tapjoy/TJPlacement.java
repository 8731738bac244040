// Stand-in for the Tapjoy SDK's placement (com.tapjoy), not the SDK: content is available for a
// non-empty placement name once connected; callbacks are posted to the main looper.
package com.tapjoy;

import android.text.TextUtils;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public TJPlacementListener getListener() {
        return listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "not connected"));
                return;
            }
            contentAvailable = !TextUtils.isEmpty(name);
            listener.onRequestSuccess(this);
            if (contentAvailable) {
                contentReady = true;
                listener.onContentReady(this);
            }
        });
    }

    /**
     * Plays ready content once: shown, video start and complete, dismissed.
     */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        // Show, video start, video complete and dismiss all fire in one posted task with nothing
        // drawn. In the SDK, dismissal waits until the user closes the content.
        Tapjoy.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
