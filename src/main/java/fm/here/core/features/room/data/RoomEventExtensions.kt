/*
 * Maps data channel payloads to core room events and back. Positions become bp offsets, and
 * rectangles travel as origin plus width and height, rebuilt into edges by rect. Names are matched
 * case-insensitively on read, with fallbacks: Stroke mode falls back to DRAW and hand type to
 * Paper. On write, Stroke mode is lowercased while shapes, hand type and effect go out with their
 * declared names. A Particles count is a range only when both min and max arrive, and a range such
 * as 3..7 is sent back as min 3, max 7. Colors travel as formatted strings.
 */
package fm.here.core.features.room.data

import fm.here.api.data.format
import fm.here.api.data.parse
import fm.here.api.features.room.data.MessageData
import fm.here.base.data.degrees
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.bp
import fm.here.core.data.height
import fm.here.core.data.width
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.board.data.Line
import kotlinx.collections.immutable.toPersistentList
import kotlin.time.Duration.Companion.milliseconds
import fm.here.api.data.Color as ApiColor

/**
 * A data channel payload as a room event. Names the app does not know (a shape, a hand, an effect)
 * read as their Unknown value, and unreadable colors are left out.
 */
fun MessageData.toCore(): RoomEvent = when (this) {
    is MessageData.ElementTranslation -> RoomEvent.ElementTranslation(elementId.toCore(), BpOffset(x.bp, y.bp))
    is MessageData.ElementResize -> RoomEvent.ElementResize(elementId.toCore(), rect(x, y, w, h))
    is MessageData.ElementRotation -> RoomEvent.ElementRotation(elementId.toCore(), a.degrees)
    is MessageData.Stroke -> RoomEvent.Stroke(
        elementId = elementId?.toCore(),
        lineIdKey = l,
        lineColor = c?.toColorOrNull(),
        position = BpOffset(x.bp, y.bp),
        mode = Line.Mode.entries.firstOrNull { it.name.equals(mode, ignoreCase = true) } ?: Line.Mode.DRAW,
    )
    is MessageData.CursorPosition -> RoomEvent.CursorPosition(BpOffset(cx.bp, cy.bp))
    is MessageData.Particles -> RoomEvent.Particles(
        shapes = shapes?.map { shape ->
            RoomEvent.Particles.Shape.entries.firstOrNull { it.name.equals(shape, ignoreCase = true) }
                ?: RoomEvent.Particles.Shape.Unknown
        }?.toPersistentList(),
        rectangle = rect(x, y, w, h),
        count = min?.let { low -> max?.let { high -> low..high } },
        colors = colors?.mapNotNull { it.toColorOrNull() }?.toPersistentList(),
        gravity = gravity,
    )
    is MessageData.HandPosition -> RoomEvent.HandPosition(
        BpOffset(handX.bp, handY.bp),
        RoomEvent.HandPosition.HandType.entries.firstOrNull { it.name.equals(handType, ignoreCase = true) }
            ?: RoomEvent.HandPosition.HandType.Paper,
    )
    is MessageData.Reaction -> RoomEvent.Reaction(BpOffset(x.bp, y.bp), reaction)
    is MessageData.ReactionDirected -> RoomEvent.ReactionDirected(BpOffset(x.bp, y.bp), BpOffset(dx.bp, dy.bp), reaction, doesHit)
    is MessageData.BitrateChange -> RoomEvent.BitrateChange(bitrate)
    is MessageData.TextDiff -> RoomEvent.TextDiff(elementId.toCore(), diff)
    is MessageData.TypingStatus -> RoomEvent.TypingStatus(isTyping, target)
    is MessageData.RoomEffect -> RoomEvent.RoomEffect(
        RoomEvent.RoomEffect.Effect.entries.firstOrNull { it.name.equals(effect, ignoreCase = true) }
            ?: RoomEvent.RoomEffect.Effect.UNKNOWN,
    )
    is MessageData.PhotoCapture -> RoomEvent.PhotoCapture(message, durationMs.milliseconds, rect(x, y, w, h))
    // UnknownMessage is a single object, so it is matched without is. The when has no else branch,
    // so a new MessageData type must be mapped here before this compiles.
    MessageData.UnknownMessage -> RoomEvent.UnknownEvent
}

/** The data channel payload of a room event; an unknown event has no payload of its own. */
fun RoomEvent.toApi(): MessageData = when (this) {
    is RoomEvent.ElementTranslation -> MessageData.ElementTranslation(elementId.toApi(), position.x.value, position.y.value)
    is RoomEvent.ElementResize -> MessageData.ElementResize(elementId.toApi(), rect.left.value, rect.top.value, rect.width.value, rect.height.value)
    is RoomEvent.ElementRotation -> MessageData.ElementRotation(elementId.toApi(), angle.degrees)
    is RoomEvent.Stroke -> MessageData.Stroke(
        elementId = elementId?.toApi(),
        l = lineIdKey,
        c = lineColor?.toApi()?.format(),
        x = position.x.value,
        y = position.y.value,
        mode = mode.name.lowercase(),
    )
    is RoomEvent.CursorPosition -> MessageData.CursorPosition(position.x.value, position.y.value)
    is RoomEvent.Particles -> MessageData.Particles(
        x = rectangle.left.value,
        y = rectangle.top.value,
        w = rectangle.width.value,
        h = rectangle.height.value,
        shapes = shapes?.map { it.name },
        min = count?.first,
        max = count?.last,
        colors = colors?.map { it.toApi().format() },
        gravity = gravity,
    )
    is RoomEvent.HandPosition -> MessageData.HandPosition(handPosition.x.value, handPosition.y.value, handType.name)
    is RoomEvent.Reaction -> MessageData.Reaction(position.x.value, position.y.value, reaction)
    is RoomEvent.ReactionDirected -> MessageData.ReactionDirected(
        position.x.value, position.y.value, destination.x.value, destination.y.value, reaction, doesHit,
    )
    is RoomEvent.BitrateChange -> MessageData.BitrateChange(bitrate)
    is RoomEvent.TextDiff -> MessageData.TextDiff(elementId.toApi(), diffMarkdown)
    is RoomEvent.TypingStatus -> MessageData.TypingStatus(isTyping, typingTarget)
    is RoomEvent.RoomEffect -> MessageData.RoomEffect(voiceControlEffect.name)
    is RoomEvent.PhotoCapture -> MessageData.PhotoCapture(
        message, duration.inWholeMilliseconds,
        captureRect.left.value, captureRect.top.value, captureRect.width.value, captureRect.height.value,
    )
    // An unknown event maps back to the unknown payload. As in toCore, the missing else makes
    // every new RoomEvent type need a case here.
    RoomEvent.UnknownEvent -> MessageData.UnknownMessage
}

/**
 * Turns origin plus size into edges. For example, x=10, y=20, w=30, h=40 gives left 10, top 20,
 * right 40, bottom 60, and toApi reverses this through the rect's width and height.
 */
private fun rect(x: Float, y: Float, w: Float, h: Float) = BpRect(x.bp, y.bp, (x + w).bp, (y + h).bp)

/**
 * Any exception from parsing or converting becomes null. A bad stroke color is then left null, and
 * a bad particle color is dropped from the list.
 */
private fun String.toColorOrNull() = runCatching { ApiColor.parse(this).toCore() }.getOrNull()
