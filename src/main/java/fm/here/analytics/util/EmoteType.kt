/*
 * Maps each emote type, Unknown included, to its lowercase name for use as an analytics value.
 */
package fm.here.analytics.util

import fm.here.core.features.emoji.data.EmoteType

val EmoteType.serialName: String
    get() = when (this) {
        EmoteType.Custom -> "custom"
        EmoteType.Sticker -> "sticker"
        EmoteType.Library -> "library"
        EmoteType.Unknown -> "unknown"
    }
