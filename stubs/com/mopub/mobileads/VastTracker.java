// Stand-in for the MoPub SDK's VastTracker, not the SDK: a serializable tracker holding its
// content, message type and whether it repeats.
package com.mopub.mobileads;

import java.io.Serializable;

public class VastTracker implements Serializable {

    public enum MessageType {
        TRACKING_URL, QUARTILE_EVENT
    }

    private final String content;
    private final MessageType messageType;
    private final boolean isRepeatable;

    public VastTracker(String content, MessageType messageType, boolean isRepeatable) {
        this.content = content;
        this.messageType = messageType;
        this.isRepeatable = isRepeatable;
    }

    public String getContent() {
        return content;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public boolean isRepeatable() {
        return isRepeatable;
    }
}
