package fm.here.api.features.room.data

import fm.here.api.serializer.MessageTypeSerializer
import kotlinx.serialization.Serializable

/**
 * The `mt` of a data channel message, sent as its ordinal: keep the order. Unknown is the fallback
 * for ordinals this client does not know.
 */
@Serializable(with = MessageTypeSerializer::class)
enum class MessageType {
    MoveElement,
    ResizeElement,
    RotateElement,
    DrawPoint,
    MoveCursor,
    EmitParticles,
    CameraHand,
    Reaction,
    SetBitrate,
    TextDiff,
    Typing,
    RoomEffect,
    PhotoBoothCountdown,
    ReactionDirected,
    PlayNote,
    Caption,
    PlaySoundEffect,
    Unknown,
}
