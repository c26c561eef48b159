/*
 * Describes a user's profile as a kotlinx.serialization data class, mostly of nullable fields.
 * Colors, emoji, font sizes and board ids go through custom serializers instead of default
 * encodings, and four properties use wire names that differ from their Kotlin names.
 */
package fm.here.api.features.profile.data

import fm.here.api.data.BoardId
import fm.here.api.data.Color
import fm.here.api.data.Emoji
import fm.here.api.data.FontSize
import fm.here.api.data.ImageData
import fm.here.api.serializer.BoardIdSerializer
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.EmojiSerializer
import fm.here.api.serializer.FontSizeSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class UserProfile(
    @Transient val id: UserId = UserId.EMPTY,
    @Serializable(with = ColorSerializer::class) val defaultColor: Color?,
    val displayName: String?,
    val avatar: ImageData?,
    val username: String?,
    val bio: String?,
    val pronouns: String?,

    val reactions: Map<String, @Serializable(with = EmojiSerializer::class) Emoji>?,

    val recentReactions: List<@Serializable(with = EmojiSerializer::class) Emoji>?,

    @SerialName("backgroundPhoto")
    val background: ImageData?,
    val isInternalTester: Boolean?,

    @SerialName("androidToken")
    val notificationToken: String?,

    @Serializable(with = ColorSerializer::class)
    val fontColor: Color?,
    val fontFamily: String?,

    @Serializable(with = FontSizeSerializer::class)
    val fontSize: FontSize?,

    @Serializable(with = ColorSerializer::class)
    val messageColor: Color?,
    val mood: Mood?,

    @SerialName("androidFirstAppVersion")
    val firstAppVersion: String?,

    val cardIds: List<@Serializable(with = BoardIdSerializer::class) BoardId>?,

    @SerialName("lobbyBackgroundImage")
    val lobbyBackground: ImageData?,
    val profileTheme: ProfileTheme?
)
