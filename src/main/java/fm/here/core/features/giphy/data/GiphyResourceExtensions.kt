/*
 * Converts a Giphy API response into core GiphyResource values, one for each media object and in
 * the same order, and maps a resource to an analytics board element type. The private per-object
 * mapper picks the resource subtype from the object's type. When a rendition is missing, it fills
 * in an empty Url and a width and height of 0f. The public functions share no state and need no
 * call order.
 */
package fm.here.core.features.giphy.data

import fm.here.api.features.giphy.data.GiphyResponse
import fm.here.core.analytics.Analytics
import fm.here.core.data.Url
import fm.here.core.data.toCore

fun GiphyResponse.toCore(): List<GiphyResource> {
    return data.map { it.toCore() }
}

/**
 * GIF, sticker and unknown objects read the downsized rendition, while text and emoji read the
 * downsampled one. The webp and mp4 links always come from the original rendition, and a missing
 * one stays null.
 */
private fun GiphyResponse.MediaObject.toCore(): GiphyResource {
    return when (type) {
        GiphyResponse.MediaObject.Type.GIF -> GiphyResource.Gif(
            id = id,
            title = title,
            url = images.downsized?.url?.toCore() ?: Url(""),
            webpUrl = images.original.webp?.toCore(),
            mp4Url = images.original.mp4?.toCore(),
            width = images.downsized?.width ?: 0f,
            height = images.downsized?.height ?: 0f
        )

        GiphyResponse.MediaObject.Type.STICKER -> GiphyResource.Sticker(
            id = id,
            title = title,
            url = images.downsized?.url?.toCore() ?: Url(""),
            webpUrl = images.original.webp?.toCore(),
            mp4Url = images.original.mp4?.toCore(),
            width = images.downsized?.width ?: 0f,
            height = images.downsized?.height ?: 0f
        )

        // isDynamic is true only when the raw value is exactly 1, so 0 or any other number gives
        // false.
        GiphyResponse.MediaObject.Type.TEXT -> GiphyResource.Text(
            id = id,
            title = title,
            url = images.downsampled?.url?.toCore() ?: Url(""),
            webpUrl = images.original.webp?.toCore(),
            width = images.downsampled?.width ?: 0f,
            height = images.downsampled?.height ?: 0f,
            isDynamic = isDynamic == 1
        )

        GiphyResponse.MediaObject.Type.EMOJI -> GiphyResource.Emoji(
            id = id,
            title = title,
            url = images.downsampled?.url?.toCore() ?: Url(""),
            webpUrl = images.original.webp?.toCore(),
            width = images.downsampled?.width ?: 0f,
            height = images.downsampled?.height ?: 0f
        )

        GiphyResponse.MediaObject.Type.UNKNOWN -> GiphyResource.Unknown(
            id = id,
            title = title,
            url = images.downsized?.url?.toCore() ?: Url(""),
            isDynamic = isDynamic == 1
        )
    }
}

/**
 * Emoji and sticker both map to GifSticker, and unknown is grouped with gif as GifImage.
 */
fun GiphyResource.toAnalyticsBoardElementType() = when (this) {
    is GiphyResource.Emoji, is GiphyResource.Sticker -> Analytics.BoardElementType.GifSticker
    is GiphyResource.Text -> Analytics.BoardElementType.GifText
    is GiphyResource.Gif, is GiphyResource.Unknown -> Analytics.BoardElementType.GifImage
}
