// Stand-in for the Vungle SDK (com.vungle.warren), not the SDK: only what this library calls.
package com.vungle.warren;

/**
 * Options for playing an ad; here only the banner sizes.
 */
public class AdConfig {

    public enum AdSize {
        /**
         * The SDK's other sizes, such as BANNER_SHORT and VUNGLE_DEFAULT, are missing here.
         */
        BANNER(320, 50), VUNGLE_MREC(300, 250), BANNER_LEADERBOARD(728, 90);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
