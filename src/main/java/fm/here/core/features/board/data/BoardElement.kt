/*
 * Models board elements as a sealed interface with eleven data classes, one per kind. Each class
 * restates the eight placement fields and adds its own content. ApiBoardElement.toCore builds
 * these values from the wire form, and BoardElement.toApi turns them back, in the extensions file
 * beside this one, so a new field or kind has to be carried in both directions. Every kind but
 * Mood and AudioNote has an EMPTY value with the empty id, no creator and zero origin. Each nested
 * enum includes an unknown constant.
 */
package fm.here.core.features.board.data

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import fm.here.base.data.Angle
import fm.here.base.data.UserId
import fm.here.core.data.ActivityId
import fm.here.core.data.BoardElementId
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.Url
import fm.here.core.data.bp
import fm.here.core.data.plus
import fm.here.core.features.profile.data.AudioNote as AudioNoteData
import fm.here.core.features.profile.data.Mood as MoodData
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf

/**
 * One element on a board (a room's canvas). Every kind has a place (origin, size, rotation,
 * zIndex) and an optional creator; the kinds add what they show.
 */
@Immutable
sealed interface BoardElement {
    /**
     * Copied from the wire id's token by toCore; the EMPTY values use BoardElementId.EMPTY.
     */
    val id: BoardElementId
    /**
     * Null when the wire element names no creator; Camera also exposes this value as userId.
     */
    val createdBy: UserId?
    val origin: BpOffset
    /**
     * Width and height in bp. toCore reads 0 by 0 when the wire size is missing or isn't two
     * finite numbers. Origin (10, 20) with size (100, 50) gives bounds BpRect(10, 20, 110, 70).
     */
    val size: BpSize
    /**
     * Read from the wire's rotationDegrees and written back as its degrees in string form.
     */
    val rotation: Angle
    /**
     * 0 when the wire value is missing.
     */
    val zIndex: Int
    /**
     * This flag and isLocked read as false unless the wire value is exactly true.
     */
    val isMirrored: Boolean
    val isLocked: Boolean

    /** The element's rectangle before rotation. */
    val bounds: BpRect
        get() = BpRect(origin.x, origin.y, origin.x + size.width, origin.y + size.height)

    /**
     * toCore defaults a missing clip type to CIRCLE and missing audio or video flags to false.
     */
    data class Camera(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val clipType: ClipType,
        val isAudioOn: Boolean,
        val isVideoOn: Boolean,
        val activityId: ActivityId?,
    ) : BoardElement {
        /** A camera shows its creator. */
        val userId: UserId? get() = createdBy

        companion object {
            /**
             * Camera's EMPTY also uses zero size, no rotation, zIndex 0, CIRCLE clip, both media
             * flags off and no activity.
             */
            val EMPTY = Camera(BoardElementId.EMPTY, null, BpOffset.Zero, ZeroSize, Angle.Zero, 0, false, false, ClipType.CIRCLE, false, false, null)
        }
    }

    /**
     * isAudioOn and activityId are read from the same wire fields that Camera uses.
     */
    data class Screenshare(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val isAudioOn: Boolean,
        val activityId: ActivityId?,
    ) : BoardElement {
        companion object {
            val EMPTY = Screenshare(BoardElementId.EMPTY, null, BpOffset.Zero, ZeroSize, Angle.Zero, 0, false, false, false, null)
        }
    }

    /**
     * url is the first present of the wire's imageUrl, webpUrl and originalUrl; a missing image
     * type reads as Unknown.
     */
    data class Image(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val url: Url?,
        val imageType: ImageType,
    ) : BoardElement {
        companion object {
            val EMPTY = Image(BoardElementId.EMPTY, null, BpOffset.Zero, ZeroSize, Angle.Zero, 0, false, false, null, ImageType.Image)
        }
    }

    /**
     * videoUrl prefers the wire's mp4Url to originalUrl. Elements created by
     * createVideoElementBlock get a thumbnail taken from the video's first frame.
     */
    data class Video(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val videoUrl: Url?,
        val videoThumbnail: Url?,
    ) : BoardElement {
        companion object {
            val EMPTY = Video(BoardElementId.EMPTY, null, BpOffset.Zero, ZeroSize, Angle.Zero, 0, false, false, null, null)
        }
    }

    /**
     * rawContent falls back to the wire's content and then to an empty string, so it is never
     * null.
     */
    data class Text(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val rawContent: String,
        val backgroundColor: Color?,
    ) : BoardElement {
        companion object {
            val EMPTY = Text(BoardElementId.EMPTY, null, BpOffset.Zero, ZeroSize, Angle.Zero, 0, false, false, "", null)
        }
    }

    /**
     * Carries only the shared placement fields, and converts both ways with nothing added.
     */
    data class Spawn(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
    ) : BoardElement {
        companion object {
            val EMPTY = Spawn(BoardElementId.EMPTY, null, BpOffset.Zero, ZeroSize, Angle.Zero, 0, false, false)
        }
    }

    data class Artboard(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val backgroundColor: Color?,
        val image: Url?,
        /** Drawn lines by line number. */
        val lines: PersistentMap<Int, Line>,
    ) : BoardElement {
        companion object {
            /**
             * The Artboard EMPTY uses this 600 by 600 size in place of zero.
             */
            val DEFAULT_SIZE = BpSize(600.bp, 600.bp)
            val EMPTY = Artboard(BoardElementId.EMPTY, null, BpOffset.Zero, DEFAULT_SIZE, Angle.Zero, 0, false, false, null, null, persistentMapOf())
        }
    }

    /**
     * Missing wire values read as an empty videoId, the UNKNOWN media type, the UNSTARTED state,
     * time 0, timestamp 0.0 and suggestions off.
     */
    data class MediaPlayer(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val videoId: String,
        val title: String?,
        val mediaType: MediaType,
        val playerState: PlayerState,
        val currentMediaTime: Float,
        /** When the player state was last changed, in epoch seconds. */
        val timestamp: Double,
        val changedBy: UserId?,
        val showSuggestedVideos: Boolean,
    ) : BoardElement {
        companion object {
            /**
             * The MediaPlayer EMPTY is 640 by 360 and uses YOUTUBE, while a wire element with no
             * media type reads as UNKNOWN.
             */
            val DEFAULT_SIZE = BpSize(640.bp, 360.bp)
            val EMPTY = MediaPlayer(BoardElementId.EMPTY, null, BpOffset.Zero, DEFAULT_SIZE, Angle.Zero, 0, false, false, "", null, MediaType.YOUTUBE, PlayerState.UNSTARTED, 0f, 0.0, null, false)
        }
    }

    /**
     * Has no EMPTY. toCore builds a Mood only when the wire carries a mood, and builds an Unknown
     * otherwise.
     */
    data class Mood(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val mood: MoodData,
    ) : BoardElement

    /**
     * Unlike Mood, a missing audio note still yields an AudioNote, with audioNote null.
     */
    data class AudioNote(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
        val audioNote: AudioNoteData?,
    ) : BoardElement

    /** A kind this app does not know; shown as a placeholder. */
    data class Unknown(
        override val id: BoardElementId,
        override val createdBy: UserId?,
        override val origin: BpOffset,
        override val size: BpSize,
        override val rotation: Angle,
        override val zIndex: Int,
        override val isMirrored: Boolean,
        override val isLocked: Boolean,
    ) : BoardElement {
        companion object {
            val EMPTY = Unknown(BoardElementId.EMPTY, null, BpOffset.Zero, ZeroSize, Angle.Zero, 0, false, false)
        }
    }

    /**
     * One constant for each of the eleven data classes; the converters in this package map kinds
     * through the API's own Type enum.
     */
    enum class Type { CAMERA, IMAGE, TEXT, SPAWN, SCREENSHARE, ARTBOARD, MEDIA_PLAYER, MOOD, AUDIO_NOTE, VIDEO, UNKNOWN }

    /**
     * This enum and the three after it are converted to and from the API enums by valueOf(name),
     * so each constant name must also exist in the matching API enum.
     */
    enum class ImageType { Gif, Sticker, Text, Image, Remix, Unknown }

    enum class PlayerState { PLAYING, PAUSED, ENDED, CUED, UNSTARTED, BUFFERING, UNAVAILABLE, UNKNOWN }

    enum class ClipType { CIRCLE, HEART, HEXAGON, RECTANGLE, STAR, TRIANGLE, BACKGROUND_REMOVAL, UNKNOWN }

    enum class MediaType { YOUTUBE, TWITCH, UNKNOWN }
}

/**
 * The zero size shared by the EMPTY values.
 */
private val ZeroSize = BpSize(0.bp, 0.bp)
