/*
 * Describes a change to one board element as a serializable object in which every property is
 * wrapped in UpdatableField. The file-level UseSerializers list makes kotlinx.serialization encode
 * each UpdatableField with UpdatableFieldSerializer, with no annotation on each property. It does
 * the same for Instant, UserId, Color, BoardElementId and Url values. SerialName keeps wire keys
 * apart from Kotlin names: origin is read and written as "center", rotationDegrees as
 * "rotationAngle", isLocked as "locked" and type as "class". Renaming a Kotlin property is safe,
 * but changing a SerialName changes the wire key.
 */
@file:UseSerializers(
    UpdatableFieldSerializer::class,
    InstantSerializer::class,
    UserIdSerializer::class,
    ColorSerializer::class,
    BoardElementIdSerializer::class,
    UrlSerializer::class
)

package fm.here.api.features.board.data

import fm.here.api.data.BoardElementId
import fm.here.api.data.Color
import fm.here.api.data.UpdatableField
import fm.here.api.data.Url
import fm.here.api.serializer.BoardElementIdSerializer
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UpdatableFieldSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/**
 * Every property defaults to UpdatableField.ignore(), so callers pass only the fields they mean to
 * set as named arguments, for example BoardElementUpdate(zIndex = ...). How an ignored field is
 * encoded depends on UpdatableFieldSerializer. backgroundColor is the only property whose inner
 * type is nullable (Color?), so its field can carry null as a value. origin and size are plain
 * Float lists with no length check, and lines is a String-keyed map of Line.
 */
@Serializable
data class BoardElementUpdate(
    val createdAt: UpdatableField<Instant> = UpdatableField.ignore(),
    @SerialName("creator") val createdBy: UpdatableField<UserId> = UpdatableField.ignore(),
    @SerialName("class") val type: UpdatableField<BoardElement.Type> = UpdatableField.ignore(),
    val updatedAt: UpdatableField<Instant> = UpdatableField.ignore(),
    val updatedBy: UpdatableField<UserId> = UpdatableField.ignore(),
    @SerialName("center") val origin: UpdatableField<List<Float>> = UpdatableField.ignore(),
    val size: UpdatableField<List<Float>> = UpdatableField.ignore(),
    @SerialName("rotationAngle") val rotationDegrees: UpdatableField<Float> = UpdatableField.ignore(),
    @SerialName("locked") val isLocked: UpdatableField<Boolean> = UpdatableField.ignore(),
    @SerialName("lockedInteraction") val isLockedInteraction: UpdatableField<Boolean> = UpdatableField.ignore(),
    val isMirrored: UpdatableField<Boolean> = UpdatableField.ignore(),
    val pinnedElements: UpdatableField<List<BoardElement.PinnedElement>> = UpdatableField.ignore(),
    val zIndex: UpdatableField<Int> = UpdatableField.ignore(),
    val backgroundColor: UpdatableField<Color?> = UpdatableField.ignore(),
    val content: UpdatableField<String> = UpdatableField.ignore(),
    val rawContent: UpdatableField<String> = UpdatableField.ignore(),
    val client: UpdatableField<String> = UpdatableField.ignore(),
    val platform: UpdatableField<String> = UpdatableField.ignore(),
    @SerialName("clip") val clipType: UpdatableField<BoardElement.ClipType> = UpdatableField.ignore(),
    val isAudioOn: UpdatableField<Boolean> = UpdatableField.ignore(),
    val isVideoOn: UpdatableField<Boolean> = UpdatableField.ignore(),
    val baseElementId: UpdatableField<BoardElementId> = UpdatableField.ignore(),
    val imageType: UpdatableField<BoardElement.ImageType> = UpdatableField.ignore(),
    @SerialName("imageURL") val imageUrl: UpdatableField<Url> = UpdatableField.ignore(),
    @SerialName("original") val originalUrl: UpdatableField<Url> = UpdatableField.ignore(),
    @SerialName("webp") val webpUrl: UpdatableField<Url> = UpdatableField.ignore(),
    @SerialName("mp4") val mp4Url: UpdatableField<Url> = UpdatableField.ignore(),
    val storagePath: UpdatableField<String> = UpdatableField.ignore(),
    val thumbnail: UpdatableField<Url> = UpdatableField.ignore(),
    val lines: UpdatableField<Map<String, Line>> = UpdatableField.ignore(),
    val changedBy: UpdatableField<UserId> = UpdatableField.ignore(),
    val playerState: UpdatableField<BoardElement.PlayerState> = UpdatableField.ignore(),
    val mediaType: UpdatableField<BoardElement.MediaType> = UpdatableField.ignore(),
    val videoId: UpdatableField<String> = UpdatableField.ignore(),
    val title: UpdatableField<String> = UpdatableField.ignore(),
    val currentMediaTime: UpdatableField<Float> = UpdatableField.ignore(),
    val timestamp: UpdatableField<Double> = UpdatableField.ignore(),
    val showSuggestedVideos: UpdatableField<Boolean> = UpdatableField.ignore()
)
