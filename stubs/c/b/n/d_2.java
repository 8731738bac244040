// Stand-in for the Nimbus SDK (c.b.n.d_2, the full-screen ad dialog), not the SDK.
package c.b.n;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.valtator.render.StaticAdRenderer;
import com.valtator.render.VideoAdRenderer;

import java.util.LinkedHashSet;
import java.util.Set;

import c.b.e_2;
import c.b.l.f_2;
import c.b.m.g_2;

/**
 * Shows a response full screen, a "video" one with the video renderer and any other with the static
 * one. Its listeners get IMPRESSION when it is shown, CLICKED when the ad is clicked, COMPLETED when
 * a video ends and DESTROYED when it is dismissed.
 */
public class d_2 extends DialogFragment {

    private final Set<f_2.a> listeners = new LinkedHashSet<>();
    private g_2 response;
    private f_2 controller;
    private boolean closeable;
    private int timeout;

    public static d_2 d(g_2 response) {
        d_2 dialog = new d_2();
        dialog.response = response;
        return dialog;
    }

    public void b(Set<f_2.a> listeners) {
        this.listeners.addAll(listeners);
    }

    /**
     * Shows a close button, which dismisses the dialog.
     */
    public void v(boolean closeable) {
        this.closeable = closeable;
    }

    /**
     * Dismisses the dialog this many ms after the ad is shown.
     */
    public void i(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(requireContext());
        StaticAdRenderer renderer = "video".equals(response.type()) ? new VideoAdRenderer() : new StaticAdRenderer();
        renderer.render(response, layout, new e_2.a() {
            @Override
            public void onAdResponse(g_2 response) {
            }

            @Override
            public void onError(c.b.g_2 error) {
            }

            @Override
            public void onAdRendered(f_2 rendered) {
                controller = rendered;
                rendered.b().addAll(listeners);
                rendered.start();
                if (timeout > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(d_2.this::dismissAllowingStateLoss, timeout);
                }
            }
        });
        if (closeable) {
            ImageButton close = new ImageButton(requireContext());
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> dismiss());
            layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        }
        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (controller != null) {
            controller.destroy();
        }
    }
}
