// Stand-in for the Nimbus SDK (sdk.core.Logger), not the SDK.
package sdk.core;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import c.b.a;

/**
 * The SDK's log: it goes to the loggers added with c.b.a.a, and nowhere else.
 */
public final class Logger {

    public static final Set<a.a_2> loggers = new CopyOnWriteArraySet<>();

    private Logger() {
    }

    public static void log(int level, String message) {
        for (a.a_2 logger : loggers) {
            logger.log(level, message);
        }
    }
}
