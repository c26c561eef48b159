/*
 * Declares the closed set of room event payloads as a sealed interface whose variants are
 * immutable data classes plus one singleton, so a when over RoomEvent can be checked for
 * exhaustiveness. Positions and areas are carried as BpOffset and BpRect, and board elements are
 * referenced by BoardElementId.
 */
package fm.here.core.features.room.data

import androidx.compose.ui.graphics.Color
import fm.here.base.data.Angle
import fm.here.core.data.BoardElementId
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.features.board.data.Line
import kotlinx.collections.immutable.PersistentList
import kotlin.time.Duration

sealed interface RoomEvent {
    /**
     * Carries no data; as a data object it is a single shared instance with a readable toString.
     */
    data object UnknownEvent : RoomEvent

    data class ElementTranslation(val elementId: BoardElementId, val position: BpOffset) : RoomEvent

    data class ElementRotation(val elementId: BoardElementId, val angle: Angle) : RoomEvent

    data class CursorPosition(val position: BpOffset) : RoomEvent

    /**
     * typingTarget is nullable, so a status can be built without naming what is being typed into.
     */
    data class TypingStatus(val isTyping: Boolean, val typingTarget: String?) : RoomEvent

    data class HandPosition(val handPosition: BpOffset, val handType: HandType) : RoomEvent {
        enum class HandType { Paper, Rock, Scissors, MiddleFinger, Mitten }
    }

    data class Reaction(val position: BpOffset, val reaction: String) : RoomEvent

    /**
     * Unlike Reaction, this carries both a start position and a destination, plus a doesHit flag.
     */
    data class ReactionDirected(
        val position: BpOffset,
        val destination: BpOffset,
        val reaction: String,
        val doesHit: Boolean,
    ) : RoomEvent

    data class ElementResize(val elementId: BoardElementId, val rect: BpRect) : RoomEvent

    data class RoomEffect(val voiceControlEffect: Effect) : RoomEvent {
        enum class Effect {
            CONFETTI,
            FAIL_HORN,
            HANUKKAH_CONFETTI,
            CHRISTMAS_CONFETTI,
            NEWYEAR_CONFETTI,
            LOVE_CONFETTI,
            UNKNOWN,
        }
    }

    data class TextDiff(
        val elementId: BoardElementId,
        val diffMarkdown: String,
    ) : RoomEvent

    /**
     * Only rectangle is required; shapes, count and colors default to null and gravity to false,
     * so callers may omit them.
     */
    data class Particles(
        val shapes: PersistentList<Shape>? = null,
        val rectangle: BpRect,
        val count: IntRange? = null,
        val colors: PersistentList<Color>? = null,
        val gravity: Boolean = false,
    ) : RoomEvent {
        enum class Shape { Star, Square, RoundedSquare, Rect, RoundedRect, Circle, Unknown }
    }

    /**
     * elementId is nullable, so a stroke can be built without naming an element, and lineColor may
     * likewise be null.
     */
    data class Stroke(
        val elementId: BoardElementId?,
        val lineIdKey: Int,
        val lineColor: Color?,
        val position: BpOffset,
        val mode: Line.Mode,
    ) : RoomEvent

    data class PhotoCapture(
        val message: String,
        val duration: Duration,
        val captureRect: BpRect,
    ) : RoomEvent

    data class BitrateChange(val bitrate: Long) : RoomEvent
}
