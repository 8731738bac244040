/*
 * Robolectric tests for FANAdRenderer that check its registration, its rendering of static and
 * native ads into a container, its rejection of video there, its full-screen rendering through an
 * Activity, and how it picks an AdSize. The render and show helpers build a response, drive the
 * renderer and then drain the main looper, so callbacks posted there have run before the asserts.
 * The list heard is shared by every render call in one test, so the indexes read from it depend on
 * the order of those calls. Tests that set the static nativeViewFactory or the placement ids reset
 * them before they end, so later tests are not affected.
 */
package com.valtator.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import c.b.e_2;
import c.b.l.f_2;
import c.b.m.g_2;
import sdk.core.render.AdRenderer;
import sdk.core.render.Presentation;
import sdk.core.render.RenderedAd;

@RunWith(RobolectricTestRunner.class)
public class FANAdRendererTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FANAdRenderer renderer = new FANAdRenderer();
    /**
     * Holds, in call order, the type of each reported error and each rendered controller. JUnit
     * makes a new test instance for every test method, so each test starts with an empty list.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * Only the type, placement and height vary. Width 320, markup "bid", bid 100 and network
     * "facebook" are fixed, and getAdSize is chosen from the height alone.
     */
    private static g_2 ad(String type, String placement, int height) {
        return new g_2(type, placement, 320, height, "bid", 100, "facebook");
    }

    private FrameLayout render(g_2 ad) {
        FrameLayout container = new FrameLayout(app);
        renderer.render(ad, container, new e_2.a() {
            @Override
            public void onAdResponse(g_2 response) {
            }

            @Override
            public void onError(c.b.g_2 error) {
                // Stores the error's type rather than the error itself, so a test can compare it
                // directly with an AdError.Type constant.
                heard.add(error.a);
            }

            @Override
            public void onAdRendered(f_2 controller) {
                heard.add(controller);
            }
        });
        // Runs whatever has been posted to the main looper, so callbacks delivered that way reach
        // heard before the caller checks the container or the list.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    private List<Object> show(g_2 ad, Activity activity) {
        List<Object> events = new ArrayList<>();
        Presentation presentation = renderer.render(ad, activity);
        // The listener is added only after render returns, so it records just the events delivered
        // later, such as those posted to the main looper and run by idle below.
        presentation.b().add(new f_2.a() {
            @Override
            public void onAdEvent(c.b.l.g_2 event) {
                events.add(event);
            }

            @Override
            public void onError(c.b.g_2 error) {
                events.add(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void installRegistersUnderFacebookInBothMaps() {
        // install must put the same instance under "facebook" in both registries.
        renderer.install();
        assertSame(renderer, AdRenderer.renderers.get("facebook"));
        assertSame(renderer, AdRenderer.renderersByName.get("facebook"));
    }

    @Test
    public void rendersStaticAndNativeIntoTheContainerAndRejectsOtherTypes() {
        FrameLayout container = render(ad("static", "fb-s", 50));
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals("fb-s", adView.getPlacementId());
        // heard.get(0) is the controller that this first render passed to onAdRendered, and its
        // view must be the AdView placed in the container.
        assertSame(adView, ((RenderedAd) heard.get(0)).getView());

        View custom = new View(app);
        FANAdRenderer.nativeViewFactory = (group, nativeAd) -> custom;
        assertSame(custom, render(ad("native", "fb-n", 250)).getChildAt(0));
        FANAdRenderer.nativeViewFactory = (group, nativeAd) -> null;
        assertTrue(render(ad("native", "fb-n", 250)).getChildAt(0) instanceof LinearLayout);
        // nativeViewFactory is static, so it is reset here to keep other tests from seeing it.
        FANAdRenderer.nativeViewFactory = null;

        // A video response cannot go into a container: nothing is added and an error is reported
        // instead.
        assertEquals(0, render(ad("video", "fb-v", 480)).getChildCount());
        // Index 3 follows from the call order: static gives controller 0, native with a custom
        // view gives 1, native with a null factory gives 2, and video gives the error type at 3.
        assertEquals(sdk.core.AdError.Type.RENDERER_ERROR, heard.get(3));
    }

    @Test
    public void rendersVideoAndStaticFullScreenOnceLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Full screen, a video must report IMPRESSION, COMPLETED and DESTROYED in that order. A
        // static ad skips COMPLETED, and a native ad gets no presentation at all.
        assertEquals(Arrays.asList(c.b.l.g_2.IMPRESSION, c.b.l.g_2.COMPLETED, c.b.l.g_2.DESTROYED),
                show(ad("video", "fb-v", 480), activity));
        assertEquals(Arrays.asList(c.b.l.g_2.IMPRESSION, c.b.l.g_2.DESTROYED), show(ad("static", "fb-i", 480), activity));
        assertNull(renderer.render(ad("native", "fb-n", 480), activity));
    }

    @Test
    public void adSizeFollowsTheHeight() {
        // Heights 250, 50 and 90 map to the rectangle, the 50 banner and the 90 banner. A height
        // with no match, such as 480, gives null.
        assertSame(AdSize.RECTANGLE_HEIGHT_250, FANAdRenderer.Companion.getAdSize(ad("static", "p", 250)));
        assertSame(AdSize.BANNER_HEIGHT_50, FANAdRenderer.Companion.getAdSize(ad("static", "p", 50)));
        assertSame(AdSize.BANNER_HEIGHT_90, FANAdRenderer.Companion.getAdSize(ad("static", "p", 90)));
        assertNull(FANAdRenderer.Companion.getAdSize(ad("static", "p", 480)));
        // Once "p" is among the placement ids, height 50 gives BANNER_320_50 instead of
        // BANNER_HEIGHT_50. The ids are cleared afterwards because they are static.
        FANAdRenderer.Companion.setPlacementIds(Collections.singletonList("p"));
        assertSame(AdSize.BANNER_320_50, FANAdRenderer.Companion.getAdSize(ad("static", "p", 50)));
        FANAdRenderer.Companion.setPlacementIds(null);
    }
}
