/*
 * Gives each chat message type the lowercase label reported to analytics.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.ChatMessageType.serialName
    get() =
        when (this) {
            Analytics.ChatMessageType.GIF -> "gif"
            Analytics.ChatMessageType.INVITE -> "invite"
            Analytics.ChatMessageType.TEXT -> "text"
            Analytics.ChatMessageType.IMAGE -> "image"
            Analytics.ChatMessageType.VIDEO -> "video"
            // VOICE_NOTE is the only multi-word label, and it uses a space rather than an
            // underscore.
            Analytics.ChatMessageType.VOICE_NOTE -> "voice note"
        }
