/*
 * Converts API emotes into core emotes, and derives a sticker's file name from its URL.
 */
package fm.here.core.features.emoji.data

import fm.here.core.data.toCore
import fm.here.core.data.toUri

/**
 * Throws IllegalStateException if the URL converts to null; a missing pack id stays null.
 */
fun fm.here.api.features.emojis.data.Emote.toCore() = Emote(
    url = checkNotNull(url.toCore()),
    type = type.toCore(),
    stickerPackId = stickerPackId?.toCore(),
)

/**
 * Only stickers yield a name, namely the URL's last path segment, which may itself be null.
 */
fun Emote.stickerFileName(): String? = when (type) {
    EmoteType.Sticker -> url.toUri().lastPathSegment
    else -> null
}
