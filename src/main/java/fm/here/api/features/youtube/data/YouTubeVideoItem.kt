/*
 * Models one video entry from a YouTube API response for kotlinx.serialization: the JSON "id"
 * decodes into a YouTubeVideoId, and the snippet holds publish time, title, thumbnails and
 * optional category and tags.
 */
package fm.here.api.features.youtube.data

import fm.here.api.data.Url
import fm.here.api.features.youtube.data.serializer.YouTubeVideoIdSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
public data class YouTubeVideoItem(
    @SerialName("id") public val youTubeVideoId: YouTubeVideoId,
    public val snippet: Snippet,
) {
    /**
     * Decoding goes through YouTubeVideoIdSerializer instead of default sealed polymorphism; both
     * subtypes expose videoId, so callers can read it without checking which form arrived.
     */
    @Serializable(with = YouTubeVideoIdSerializer::class)
    public sealed interface YouTubeVideoId {
        public val videoId: String

        @JvmInline
        @Serializable
        public value class SimpleId(override val videoId: String) : YouTubeVideoId

        @Serializable
        public data class ComplexId(override val videoId: String) : YouTubeVideoId
    }

    @Serializable
    public data class Snippet(
        @Serializable(with = InstantIso8601Serializer::class) public val publishedAt: Instant,
        public val thumbnails: Thumbnails,
        public val title: String,
        public val categoryId: String? = null,
        public val tags: List<String> = emptyList(),
    )

    /**
     * All three sizes are required, so a response missing any of them fails to decode.
     */
    @Serializable
    public data class Thumbnails(
        @SerialName("default") public val default: Thumbnail,
        @SerialName("high") public val high: Thumbnail,
        @SerialName("medium") public val medium: Thumbnail,
    )

    @Serializable
    public data class Thumbnail(@Serializable(with = UrlSerializer::class) public val url: Url)
}
