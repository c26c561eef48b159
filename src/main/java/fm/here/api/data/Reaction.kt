/*
 * Describes a reaction read from JSON, mapping wire keys such as "creator" and "reaction" onto
 * property names and passing the id, emoji and URL fields through custom serializers; every field
 * defaults to null, so a missing key decodes without error.
 */
package fm.here.api.data

import fm.here.api.serializer.EmojiSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Reaction(
    @Serializable(with = UserIdSerializer::class)
    @SerialName("creator") val creatorId: UserId? = null,
    @SerialName("creatorDisplayName") val creatorName: String? = null,
    @Serializable(with = EmojiSerializer::class)
    @SerialName("reaction") val emoji: Emoji? = null,
    @Serializable(with = UrlSerializer::class)
    @SerialName("customReaction") val customEmoji: Url? = null,
    val position: Position? = null,
) {
    /**
     * Missing keys give an untransformed placement: zero x, y and angle, and scale 1.
     */
    @Serializable
    data class Position(
        @SerialName("x") val xFraction: Float = 0f,
        @SerialName("y") val yFraction: Float = 0f,
        @SerialName("angle") val angleRadians: Float = 0f,
        @SerialName("scale") val scale: Float = 1f,
    )
}
