// Stand-in for the Nimbus SDK (c.b.l.f_2, a rendered ad's controller), not the SDK.
package c.b.l;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Controls a rendered ad; its listeners, {@link #b()}, get its events and errors on the main looper.
 */
public abstract class f_2 {

    private final Set<a> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Set<a> b() {
        return listeners;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void destroy();

    protected void event(g_2 event) {
        handler.post(() -> {
            for (a listener : listeners) {
                listener.onAdEvent(event);
            }
        });
    }

    protected void fail(c.b.g_2 error) {
        handler.post(() -> {
            for (a listener : listeners) {
                listener.onError(error);
            }
        });
    }

    public interface a {
        void onAdEvent(g_2 adEvent);

        void onError(c.b.g_2 error);
    }
}
