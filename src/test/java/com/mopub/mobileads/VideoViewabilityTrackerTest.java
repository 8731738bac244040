/*
 * Checks that VideoViewabilityTracker.Builder sets playtime, percent, content, default message
 * type and repeat flag, that changing the builder after build() leaves built trackers unchanged,
 * and that Gson, limited to exposed fields, writes only the playtime and percent.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import org.junit.Test;

public class VideoViewabilityTrackerTest {

    @Test
    public void builderBuildsTrackersThatGsonWritesWithPlaytimeAndPercent() {
        VideoViewabilityTracker.Builder builder = new VideoViewabilityTracker.Builder("https://t.example/v", 2000, 50);
        VideoViewabilityTracker first = builder.build();
        assertEquals(2000, first.getViewablePlaytimeMS());
        assertEquals(50, first.getPercentViewable());
        assertEquals("https://t.example/v", first.getContent());
        assertEquals(VastTracker.MessageType.TRACKING_URL, first.getMessageType());
        assertFalse(first.isRepeatable());

        VideoViewabilityTracker second = builder.isRepeatable(true).messageType(VastTracker.MessageType.QUARTILE_EVENT).build();
        assertEquals(VastTracker.MessageType.QUARTILE_EVENT, second.getMessageType());
        assertTrue(second.isRepeatable());
        assertFalse(first.isRepeatable());

        // With only exposed fields written, content, message type and repeat flag are left out of
        // the JSON.
        assertEquals("{\"playtime_ms\":2000,\"percent_viewable\":50}",
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(first));
    }
}
