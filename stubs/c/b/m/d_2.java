// Stand-in for the Nimbus SDK (c.b.m.d_2), not the SDK.
package c.b.m;

import android.content.Context;

public final class d_2 {

    public static final class a_4 {

        static String appId;

        /**
         * Sets the app id that later requests carry.
         */
        public static void a(Context context, String appId) {
            a_4.appId = appId;
        }
    }
}
