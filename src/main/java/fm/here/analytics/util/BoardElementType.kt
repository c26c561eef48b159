/*
 * Gives each board element type its analytics serial name. The when has no else branch, so a new
 * type fails to compile until it gets a string here.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.BoardElementType.serialName
    get() = when (this) {
        Analytics.BoardElementType.Image -> "image"
        // GifImage, GifSticker and GifText each get their own label, so "gif" covers only
        // GifImage.
        Analytics.BoardElementType.GifImage -> "gif"
        Analytics.BoardElementType.GifSticker -> "sticker"

        Analytics.BoardElementType.GifText -> "giftext"

        // Artboard reports as "drawing" rather than its own name.
        Analytics.BoardElementType.Artboard -> "drawing"
        Analytics.BoardElementType.MediaPlayer -> "media player"
        Analytics.BoardElementType.Spawn -> "spawn"
        Analytics.BoardElementType.Text -> "text"
        Analytics.BoardElementType.Mood -> "mood"

        Analytics.BoardElementType.Remix -> "remix"

        Analytics.BoardElementType.Video -> "video"
    }
