/*
 * Describes one element on a board in serialized form. Every wire field is nullable, so one class
 * can hold cameras, images, text, media players, moods, audio notes and the other kinds in Type.
 * Nested classes cover audio notes, pins between elements and x/y float pairs, and five enums
 * share one serializer pattern. The id is kept out of serialization, so after decoding it stays
 * BoardElementId.EMPTY until a caller sets it, for example through copy.
 */
package fm.here.api.features.board.data

import fm.here.api.data.ActivityId
import fm.here.api.data.BoardElementId
import fm.here.api.data.Color
import fm.here.api.data.Url
import fm.here.api.features.profile.data.Mood
import fm.here.api.serializer.ActivityIdSerializer
import fm.here.api.serializer.BoardElementIdSerializer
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
 * Several properties are renamed on the wire through SerialName; for example, type is read from
 * "class" and origin from "center". Renaming a Kotlin property is harmless, but changing a
 * SerialName stops stored data from matching. Position, size and rotation arrive as strings, not
 * numbers. The lines map is keyed by Int, and kotlinx.serialization reads those keys from JSON
 * object keys written as strings.
 */
@Serializable
data class BoardElement(

	@Transient val id: BoardElementId = BoardElementId.EMPTY,

	@SerialName("class") val type: Type?,

	@Serializable(with=InstantSerializer::class) val createdAt: Instant?,
	@SerialName("creator") @Serializable(with=UserIdSerializer ::class) val createdBy: UserId?,
	@Serializable(with=InstantSerializer::class) val updatedAt : Instant?,
	@Serializable(with=UserIdSerializer ::class) val updatedBy : UserId?,

	@SerialName("center") val origin: List<String>?,
	val size: List<String>?,
	@SerialName("rotationAngle") val rotationDegrees: String?,
	@SerialName("locked") val isLocked: Boolean?,
	@SerialName("lockedInteraction") val isLockedInteraction: Boolean?,
	val isMirrored: Boolean?,


	val pinnedElements: List<PinnedElement>?,

	val zIndex: Int?,
	@Serializable(with=ColorSerializer::class) val backgroundColor: Color?,

	val content: String?,
	val rawContent: String?,
	@Serializable(with=ActivityIdSerializer::class) val activityId: ActivityId?,
	val client: String?,
	val platform: String?,

	@SerialName("clip") val clipType: ClipType?,
	val isAudioOn: Boolean?,
	val isVideoOn: Boolean?,
	val imageType: ImageType?,

	@SerialName("imageURL") @Serializable(with=UrlSerializer::class) val imageUrl: Url?,
	@SerialName("original") @Serializable(with=UrlSerializer::class) val originalUrl: Url?,
	@SerialName("webp") @Serializable(with=UrlSerializer::class) val webpUrl: Url?,
	@SerialName("mp4") @Serializable(with=UrlSerializer::class) val mp4Url: Url?,
	@Serializable(with=UrlSerializer::class) val thumbnail: Url?,
	val storagePath: String?,
	@Serializable(with=UrlSerializer::class) val image: Url?,

	val lines: Map<Int, Line>?,
	@Serializable(with=UserIdSerializer::class) val changedBy: UserId?,

	val playerState: PlayerState?,

	val mediaType: MediaType?,
	val title: String?,
	val videoId: String?,
	val currentMediaTime: Float?,
	val timestamp: Double?,
	val showSuggestedVideos: Boolean?,

	val mood: Mood?,
	val audioNote: AudioNote?,
) {

	// Style and playback data for an AUDIO_NOTE element; durationSeconds is read from "duration".
	@Serializable
	data class AudioNote(

		@Serializable(with=ColorSerializer::class) val backgroundColor: Color?,
		@Serializable(with=ColorSerializer::class) val foregroundColor: Color?,

		@SerialName("duration") val durationSeconds: Int?,

		@Serializable(with=UrlSerializer::class) val url: Url?,
	)

	// Links this element to another element by its id, which is read from "docId", together with a
	// distance stored as an x/y pair; unlike the outer class, both fields are required and
	// non-null.
	@Serializable
	class PinnedElement(

		@SerialName("docId") @Serializable(with=BoardElementIdSerializer::class) val elementId: BoardElementId,
		val distance: ScaleFactor
	)

	@Serializable
	class ScaleFactor(
		@SerialName("x") val scaleX: Float,
		@SerialName("y") val scaleY: Float
	)

	// Has the same x/y wire shape as ScaleFactor, but keeps the property names x and y.
	@Serializable
	class Vector(
		@SerialName("x") val x : Float,
		@SerialName("y") val y : Float
	)

	// Each enum below follows the same pattern: a nested Serializer object extends
	// EnumSerialNameSerializer with the enum class and that enum's UNKNOWN or Unknown constant,
	// and the class annotation points serialization at that object.
	@Serializable(with = Type.Serializer::class)
	enum class Type {
		CAMERA, IMAGE, TEXT, SPAWN, SCREENSHARE, ARTBOARD, MEDIA_PLAYER, MOOD, AUDIO_NOTE, VIDEO, UNKNOWN;
		object Serializer : EnumSerialNameSerializer<Type>(Type::class, UNKNOWN)
	}

	@Serializable(with = ImageType.Serializer::class)
	enum class ImageType {
		/**
		 * These constants are in mixed case, unlike the other enums, and their default serial
		 * names are these exact spellings.
		 */
		Gif, Sticker, Text, Image, Remix, Unknown;
		object Serializer : EnumSerialNameSerializer<ImageType>(ImageType::class, Unknown)
	}

	@Serializable(with = PlayerState.Serializer::class)
	enum class PlayerState {
		PLAYING, PAUSED, ENDED, CUED, UNSTARTED, BUFFERING, UNAVAILABLE, UNKNOWN;
		object Serializer : EnumSerialNameSerializer<PlayerState>(PlayerState::class, UNKNOWN)
	}

	@Serializable(with = ClipType.Serializer::class)
	enum class ClipType {
		CIRCLE, HEART, HEXAGON, RECTANGLE, STAR, TRIANGLE, BACKGROUND_REMOVAL, UNKNOWN;
		object Serializer : EnumSerialNameSerializer<ClipType>(ClipType::class, UNKNOWN)
	}

	@Serializable(with = MediaType.Serializer::class)
	enum class MediaType {
		YOUTUBE, TWITCH, UNKNOWN;
		object Serializer : EnumSerialNameSerializer<MediaType>(MediaType::class, UNKNOWN)
	}

	companion object {
		/**
		 * Uses empty lists and an empty map for origin, size, pinnedElements and lines, and null
		 * for every other field, so code that reads those collections from EMPTY can iterate them
		 * without a null check.
		 */
		val EMPTY = BoardElement(
			BoardElementId.EMPTY,
			type = null,
			createdAt = null, createdBy = null, updatedAt = null, updatedBy = null,
			origin = listOf(), size = listOf(), rotationDegrees = null, isLocked = null, isLockedInteraction = null, isMirrored = null,
			pinnedElements = listOf(),
			zIndex = null,
			backgroundColor = null,
			content = null,
			rawContent = null,
			activityId = null,
			client = null, platform = null,

			clipType = null, isAudioOn = null, isVideoOn = null, imageType = null,
			imageUrl = null, originalUrl = null, webpUrl = null, mp4Url = null, thumbnail = null, storagePath = null, image = null,

			lines = mapOf(),
			changedBy = null,

			playerState = null,
			mediaType = null,
			title = null,
			videoId = null,
			currentMediaTime = null,
			timestamp = null,
			showSuggestedVideos = null,

			mood = null,

			audioNote = null
		)
	}
}
