package fm.here.api.features.room.data

import fm.here.api.data.BoardElementId
import fm.here.api.serializer.DataChannelRoomElementIdSerializer
import fm.here.api.serializer.MessageDataSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One event on a room's WebRTC data channel. MessageDataSerializer picks the subtype from `mt`,
 * or, for older senders without `mt`, from the keys present (cx, handX, a, l, x and w, x).
 * Positions and sizes are in board points.
 */
@Serializable(with = MessageDataSerializer::class)
sealed interface MessageData {
    @Serializable
    data class ElementTranslation(
        @Serializable(with = DataChannelRoomElementIdSerializer::class) @SerialName("id") val elementId: BoardElementId,
        val x: Float,
        val y: Float,
        val mt: MessageType = MessageType.MoveElement,
    ) : MessageData

    @Serializable
    data class ElementResize(
        @Serializable(with = DataChannelRoomElementIdSerializer::class) @SerialName("id") val elementId: BoardElementId,
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float,
        val mt: MessageType = MessageType.ResizeElement,
    ) : MessageData

    /** [a] is the angle in degrees. */
    @Serializable
    data class ElementRotation(
        @Serializable(with = DataChannelRoomElementIdSerializer::class) @SerialName("id") val elementId: BoardElementId,
        val a: Float,
        val mt: MessageType = MessageType.RotateElement,
    ) : MessageData

    /** One point of line [l] on a whiteboard element; [c] is the line's color. */
    @Serializable
    data class Stroke(
        @Serializable(with = DataChannelRoomElementIdSerializer::class) @SerialName("id") val elementId: BoardElementId? = null,
        val l: Int,
        val c: String? = null,
        val x: Float,
        val y: Float,
        val mode: String? = null,
        val mt: MessageType = MessageType.DrawPoint,
    ) : MessageData

    @Serializable
    data class CursorPosition(
        val cx: Float,
        val cy: Float,
        val mt: MessageType = MessageType.MoveCursor,
    ) : MessageData

    @Serializable
    data class Particles(
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float,
        val shapes: List<String>? = null,
        val min: Int? = null,
        val max: Int? = null,
        val colors: List<String>? = null,
        val gravity: Boolean = false,
        val mt: MessageType = MessageType.EmitParticles,
    ) : MessageData

    @Serializable
    data class HandPosition(
        val handX: Float,
        val handY: Float,
        val handType: String,
        val mt: MessageType = MessageType.CameraHand,
    ) : MessageData

    @Serializable
    data class Reaction(
        val x: Float,
        val y: Float,
        val reaction: String,
        val mt: MessageType = MessageType.Reaction,
    ) : MessageData

    @Serializable
    data class ReactionDirected(
        val x: Float,
        val y: Float,
        val dx: Float,
        val dy: Float,
        val reaction: String,
        val doesHit: Boolean,
        val mt: MessageType = MessageType.ReactionDirected,
    ) : MessageData

    @Serializable
    data class BitrateChange(
        val bitrate: Long,
        val mt: MessageType = MessageType.SetBitrate,
    ) : MessageData

    @Serializable
    data class TextDiff(
        @Serializable(with = DataChannelRoomElementIdSerializer::class) @SerialName("id") val elementId: BoardElementId,
        val diff: String,
        val mt: MessageType = MessageType.TextDiff,
    ) : MessageData

    @Serializable
    data class TypingStatus(
        val isTyping: Boolean,
        val target: String? = null,
        val mt: MessageType = MessageType.Typing,
    ) : MessageData

    @Serializable
    data class RoomEffect(
        val effect: String,
        val mt: MessageType = MessageType.RoomEffect,
    ) : MessageData

    /** A photo booth countdown of [durationMs] over the area x, y, w, h. */
    @Serializable
    data class PhotoCapture(
        val message: String,
        val durationMs: Long,
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float,
        val mt: MessageType = MessageType.PhotoBoothCountdown,
    ) : MessageData

    /** A message of a type this client does not act on. */
    @Serializable
    data object UnknownMessage : MessageData
}
