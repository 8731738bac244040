// Stand-in for the Nimbus SDK's static renderer (com.valtator.render), not the SDK.
package com.valtator.render;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import c.b.l.f_2;
import c.b.l.g_2;
import sdk.core.AdError;
import sdk.core.AdResponse;
import sdk.core.render.AdRenderer;

/**
 * Puts a view of the bid (tagged with it) into the container and hands the listener its controller:
 * start shows the ad (IMPRESSION once), a click on the view gives CLICKED, destroy removes the view
 * (DESTROYED).
 */
public class StaticAdRenderer implements AdRenderer {

    /**
     * How long the ad plays before it ends; a static ad has no end.
     */
    long length() {
        return 0;
    }

    @Override
    public <T extends Listener & AdError.Listener> void render(AdResponse ad, ViewGroup container, T listener) {
        View view = new View(container.getContext());
        view.setTag(ad);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Controller controller = new Controller(view, length());
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdRendered(controller));
    }

    static final class Controller extends f_2 {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final View view;
        private long left;
        private long endsAt;
        private boolean shown;
        private boolean playing;
        private boolean destroyed;
        private final Runnable end = () -> {
            left = 0;
            playing = false;
            event(g_2.COMPLETED);
        };

        Controller(View view, long length) {
            this.view = view;
            this.left = length;
            view.setOnClickListener(v -> event(g_2.CLICKED));
        }

        @Override
        public void start() {
            if (destroyed || playing) {
                return;
            }
            if (!shown) {
                shown = true;
                event(g_2.IMPRESSION);
            }
            if (left > 0) {
                playing = true;
                endsAt = SystemClock.uptimeMillis() + left;
                handler.postDelayed(end, left);
            }
        }

        @Override
        public void stop() {
            if (playing) {
                playing = false;
                handler.removeCallbacks(end);
                left = endsAt - SystemClock.uptimeMillis();
            }
        }

        @Override
        public void destroy() {
            if (destroyed) {
                return;
            }
            stop();
            destroyed = true;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            event(g_2.DESTROYED);
        }
    }
}
