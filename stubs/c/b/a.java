// Stand-in for the Nimbus SDK (c.b.a, the SDK's entry point), not the SDK.
package c.b;

import android.content.Context;

import sdk.core.Logger;

/**
 * Starts the SDK with a publisher key and an api key; the exchange answers requests only after
 * that. Loggers added here get the SDK's log.
 */
public final class a {

    static boolean initialized;
    static String publisherKey;
    static boolean testMode;

    public static void i(Context context, String publisherKey, String apiKey) {
        a.publisherKey = publisherKey;
        initialized = true;
    }

    public static void a(a_2 logger) {
        Logger.loggers.add(logger);
    }

    public static void p(boolean testMode) {
        a.testMode = testMode;
    }

    public interface a_2 {
        void log(int level, String message);
    }
}
