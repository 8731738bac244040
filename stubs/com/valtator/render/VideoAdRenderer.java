// Stand-in for the Nimbus SDK's video renderer (com.valtator.render), not the SDK.
package com.valtator.render;

/**
 * Renders a video as StaticAdRenderer does; the video plays 30 s while started (stop pauses it),
 * then its controller gives COMPLETED.
 */
public class VideoAdRenderer extends StaticAdRenderer {

    /**
     * Every video here lasts this fixed 30 s. A real video's length comes from its media.
     */
    static final long LENGTH_MS = 30_000;

    @Override
    long length() {
        return LENGTH_MS;
    }
}
