/*
 * Maps each of the three chat message sources to its own lowercase analytics name, and no two
 * share a label.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.ChatMessageSentSource.serialName: String
    get() =
        when (this) {
            Analytics.ChatMessageSentSource.CHAT -> "chat"
            Analytics.ChatMessageSentSource.SHARE -> "share"
            Analytics.ChatMessageSentSource.OTHER -> "other"
        }
