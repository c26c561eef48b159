/*
 * Deserialized page of video search results; absent JSON fields fall back to defaults.
 */
package fm.here.api.features.youtube.data

import kotlinx.serialization.Serializable

@Serializable
data class YouTubeSearchResponse(
    val items: List<YouTubeVideoItem> = emptyList(),
    val nextPageToken: String? = null,
)
