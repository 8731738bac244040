/*
 * Extends VastTracker with two integer thresholds, a playtime in milliseconds and a viewable
 * percentage, which Gson reads and writes as playtime_ms and percent_viewable. The nested builder
 * takes both thresholds and the content up front, defaults to a non-repeatable TRACKING_URL
 * message, and lets either default be changed before build.
 */
package com.mopub.mobileads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoViewabilityTracker internal constructor(
    @field:Expose @field:SerializedName("playtime_ms") val viewablePlaytimeMS: Int,
    @field:Expose @field:SerializedName("percent_viewable") val percentViewable: Int,
    content: String,
    messageType: MessageType,
    isRepeatable: Boolean
) : VastTracker(content, messageType, isRepeatable) {
    /**
     * As a data class, equals, hashCode and copy cover only content, playtime and percentage, so
     * builders that differ only in repeat flag or message type compare equal.
     */
    data class Builder(private val content: String, val viewablePlaytimeMS: Int, val percentViewable: Int) {
        private var isRepeatable = false
        private var messageType: MessageType
        fun isRepeatable(isRepeatable: Boolean): Builder {
            this.isRepeatable = isRepeatable
            return this
        }

        fun messageType(messageType: MessageType): Builder {
            this.messageType = messageType
            return this
        }

        fun build(): VideoViewabilityTracker {
            return VideoViewabilityTracker(viewablePlaytimeMS, percentViewable, content, messageType, isRepeatable)
        }

        init {
            messageType = MessageType.TRACKING_URL
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
