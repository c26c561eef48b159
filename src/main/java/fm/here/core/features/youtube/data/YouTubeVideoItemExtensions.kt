/*
 * Maps API video items into the core model and narrows a core item to a search result for a given
 * board element.
 */
package fm.here.core.features.youtube.data

import fm.here.core.data.BoardElementId
import fm.here.core.data.HttpsUrl

fun fm.here.api.features.youtube.data.YouTubeVideoItem.toCore(): YouTubeVideoItem {
    return YouTubeVideoItem(
        publishedAt = snippet.publishedAt,
        thumbnailHigh = HttpsUrl(snippet.thumbnails.high.url.stringValue),
        thumbnailLow = HttpsUrl(snippet.thumbnails.default.url.stringValue),
        thumbnailMedium = HttpsUrl(snippet.thumbnails.medium.url.stringValue),
        videoId = youTubeVideoId.videoId,
        videoTitle = snippet.title,
    )
}

fun YouTubeVideoItem.toSearchResult(roomElementId: BoardElementId): YouTubeSearchResult {
    return YouTubeSearchResult(
        roomElementId = roomElementId,
        videoId = videoId,
        videoTitle = videoTitle,
    )
}
