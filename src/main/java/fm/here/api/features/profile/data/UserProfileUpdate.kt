/*
 * Describes a partial user-profile update as one serializable value whose every field is an
 * UpdatableField wrapper, encoded through UpdatableFieldSerializer. Each field defaults to
 * UpdatableField.ignore(), so a caller constructs the update with named arguments for just the
 * fields it sets. Colors, emojis, font sizes and app versions get their own element serializers
 * nested inside the wrapper.
 */
package fm.here.api.features.profile.data

import fm.here.api.data.Color
import fm.here.api.data.Emoji
import fm.here.api.data.FontSize
import fm.here.api.data.ImageData
import fm.here.api.data.UpdatableField
import fm.here.api.serializer.AppVersionSerializer
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.EmojiSerializer
import fm.here.api.serializer.FontSizeSerializer
import fm.here.api.serializer.UpdatableFieldSerializer
import fm.here.base.data.AppVersion
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Four properties take a different JSON key from their Kotlin name: background is
 * "backgroundPhoto", notificationToken is "androidToken", firstAppVersion is
 * "androidFirstAppVersion" and lobbyBackground is "lobbyBackgroundImage". Renaming one of these
 * properties needs no change on the wire, but changing a SerialName does. Only defaultColor,
 * displayName, notificationToken, fontColor, fontSize and messageColor have a nullable inner type,
 * so only these can carry null as the value. For recentReactions, each list element is encoded by
 * EmojiSerializer.
 */
@Serializable
data class UserProfileUpdate(
    @Serializable(with = UpdatableFieldSerializer::class)
    val defaultColor: UpdatableField<@Serializable(with = ColorSerializer::class) Color?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val displayName: UpdatableField<String?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val username: UpdatableField<String> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val bio: UpdatableField<String> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val pronouns: UpdatableField<String> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val avatar: UpdatableField<ImageData> = UpdatableField.ignore(),
    @SerialName("backgroundPhoto")
    @Serializable(with = UpdatableFieldSerializer::class)
    val background: UpdatableField<ImageData> = UpdatableField.ignore(),
    @SerialName("androidToken")
    @Serializable(with = UpdatableFieldSerializer::class)
    val notificationToken: UpdatableField<String?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val recentReactions: UpdatableField<List<@Serializable(with = EmojiSerializer::class) Emoji>> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val fontColor: UpdatableField<@Serializable(with = ColorSerializer::class) Color?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val fontFamily: UpdatableField<String> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val fontSize: UpdatableField<@Serializable(with = FontSizeSerializer::class) FontSize?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val messageColor: UpdatableField<@Serializable(with = ColorSerializer::class) Color?> = UpdatableField.ignore(),
    @SerialName("androidFirstAppVersion")
    @Serializable(with = UpdatableFieldSerializer::class)
    val firstAppVersion: UpdatableField<@Serializable(with = AppVersionSerializer::class) AppVersion> = UpdatableField.ignore(),
    @SerialName("lobbyBackgroundImage")
    @Serializable(with = UpdatableFieldSerializer::class)
    val lobbyBackground: UpdatableField<ImageData> = UpdatableField.ignore(),
)
