/*
 * Room holds a room's decodable settings: title, creator, join mode, background look, custom chat
 * sounds, viewport, borders, member permissions and push options. Several Kotlin property names
 * differ from their serialized keys through SerialName. Its three nested enums each use an
 * EnumSerialNameSerializer that is given UNKNOWN as its fallback.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.api.data.ChatSoundId
import fm.here.api.data.Color
import fm.here.api.data.Url
import fm.here.api.serializer.ChatSoundIdSerializer
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Only push and elementLastAddedOn default to null among the nullable fields, so under default
 * Json settings every other key must be present, even if its value is null. Because id is
 * transient, code that needs it has to set it, for example through copy.
 */
@Serializable
data class Room(
    // Not part of the serialized form; stays EMPTY when decoded
    @Transient
    val id: BoardId = BoardId.EMPTY,
    val title: String?,
    @SerialName("creator") val creatorId: @Serializable(UserIdSerializer::class) UserId?,
    val joinMode: Room.JoinMode?,
    @Serializable(ColorSerializer::class)
    val backgroundColor: Color?,
    @SerialName("background") val backgroundUrl: String?,
    val backgroundScroll: Room.BackgroundScroll?,
    @SerialName("backgroundTile") val backgroundLayout: Room.BackgroundLayout?,
    val backgroundWidth: Float?,
    val customChatSounds: Map<@Serializable(with = ChatSoundIdSerializer::class) ChatSoundId, RoomCustomChatSound>?,
    val defaultBackground: Int?,
    val defaultViewport: List<Float>?,
    val borders: List<Float>?,
    val allowAnonymous: Boolean?,
    val isViewersModeOn: Boolean?,
    val urlAlias: String?,
    val membersCanAddContent: Boolean?,
    @SerialName("membersCanUseCam") val membersCanUseCamera: Boolean?,
    @SerialName("membersCanUseMic") val membersCanUseMicrophone: Boolean?,
    @SerialName("templateImage") @Serializable(UrlSerializer::class) val templateImageUrl: Url?,
    val push: PushOptions? = null,
    @Serializable(InstantSerializer::class) val elementLastAddedOn: Instant? = null,
    @SerialName("chatSoundFx") val chatSoundsEnabled: Boolean?
) {

    /**
     * Since userJoined defaults to null, an empty JSON object decodes to PushOptions(null).
     */
    @Serializable
    data class PushOptions(
        val userJoined: Boolean? = null
    )

    /**
     * The annotation routes JoinMode through its nested Serializer instead of the generated enum
     * serializer.
     */
    @Serializable(JoinMode.Serializer::class)
    enum class JoinMode {
        /**
         * UNKNOWN is the value the serializer below uses as its fallback.
         */
        GROUP, OPEN, WAITLIST, UNKNOWN;

        object Serializer : EnumSerialNameSerializer<JoinMode>(kClass = JoinMode::class, fallback = UNKNOWN)
    }

    @Serializable(BackgroundScroll.Serializer::class)
    enum class BackgroundScroll {
        FIXED, SCROLLABLE, UNKNOWN;

        /**
         * This follows the same pattern as JoinMode, with UNKNOWN as the fallback.
         */
        object Serializer : EnumSerialNameSerializer<BackgroundScroll>(
            kClass = BackgroundScroll::class,
            fallback = UNKNOWN
        )
    }

    @Serializable(BackgroundLayout.Serializer::class)
    enum class BackgroundLayout {
        /**
         * UNKNOWN is the fallback value for the serializer below.
         */
        CENTERED, TILED, UNKNOWN;

        object Serializer : EnumSerialNameSerializer<BackgroundLayout>(kClass = BackgroundLayout::class, fallback = UNKNOWN)
    }
}
