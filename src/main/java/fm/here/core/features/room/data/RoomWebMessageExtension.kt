/*
 * Maps core room web messages one to one onto the API layer's message types and back, and chains
 * that mapping with the API layer's JSON functions. Outgoing text runs core to API to JSON through
 * toJsonString; incoming text runs JSON to API to core through toRoomWebMessage. Element and
 * element id conversions are handed to the board and core data mappers, and the element id sent
 * for Init and DataUpdated is always taken from the element itself.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.toJsonString as toApiJsonString
import fm.here.api.features.room.data.toRoomWebMessage as toApiRoomWebMessage
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.toApi
import fm.here.core.features.board.data.toCore
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * InitialDelivery durations are truncated to whole seconds, so 90.7 s is sent as 90 and comes back
 * from toCore as exactly 90 s.
 */
internal fun RoomWebMessage.toApi(): fm.here.api.features.room.data.RoomWebMessage = when (this) {
    is RoomWebMessage.Init -> fm.here.api.features.room.data.RoomWebMessage.InitMessage(
        currentUserId = userId,
        elementId = element.id.toApi(),
        element = element.toApi(),
    )

    is RoomWebMessage.UpdateData -> fm.here.api.features.room.data.RoomWebMessage.UpdateDataMessage(
        elementId = elementId.toApi(),
        data = data.toApi(),
    )

    RoomWebMessage.Ready -> fm.here.api.features.room.data.RoomWebMessage.ReadyMessage

    is RoomWebMessage.InitialDelivery -> fm.here.api.features.room.data.RoomWebMessage.InitialDelivery(
        info = fm.here.api.features.room.data.RoomWebMessage.InitialDelivery.Info(
            durationSeconds = videoDuration.inWholeSeconds.toInt(),
            videoData = fm.here.api.features.room.data.RoomWebMessage.InitialDelivery.Info.VideoData(
                isLive = isLive
            )
        )
    )
    is RoomWebMessage.SetVolumeMessage -> fm.here.api.features.room.data.RoomWebMessage.SetVolumeMessage(
        volume = volume
    )

    is RoomWebMessage.DataUpdated -> fm.here.api.features.room.data.RoomWebMessage.DataUpdatedMessage(
        currentUserId = userId,
        elementId = element.id.toApi(),
        element = element.toApi()
    )

    RoomWebMessage.Unknown -> fm.here.api.features.room.data.RoomWebMessage.UnknownMessage
}

/**
 * For Init and DataUpdated the converted element is cast to BoardElement.MediaPlayer, so a message
 * carrying any other element kind throws ClassCastException here.
 */
internal fun fm.here.api.features.room.data.RoomWebMessage.toCore(): RoomWebMessage = when (this) {
    is fm.here.api.features.room.data.RoomWebMessage.InitMessage -> RoomWebMessage.Init(
        userId = currentUserId,
        element = element.toCore() as BoardElement.MediaPlayer
    )

    is fm.here.api.features.room.data.RoomWebMessage.UpdateDataMessage -> RoomWebMessage.UpdateData(
        elementId = elementId.toCore(),
        data = data.toCore()
    )

    is fm.here.api.features.room.data.RoomWebMessage.ReadyMessage -> RoomWebMessage.Ready

    is fm.here.api.features.room.data.RoomWebMessage.InitialDelivery -> RoomWebMessage.InitialDelivery(
        videoDuration = info.durationSeconds.toDuration(DurationUnit.SECONDS),
        isLive = info.videoData.isLive
    )

    is fm.here.api.features.room.data.RoomWebMessage.SetVolumeMessage -> RoomWebMessage.SetVolumeMessage(
        volume = volume
    )

    is fm.here.api.features.room.data.RoomWebMessage.DataUpdatedMessage -> RoomWebMessage.DataUpdated(
        userId = currentUserId,
        element = element.toCore() as BoardElement.MediaPlayer,
    )

    // Unknown and UnknownMessage map to each other, so an unrecognised message stays Unknown
    // across a round trip.
    fm.here.api.features.room.data.RoomWebMessage.UnknownMessage -> RoomWebMessage.Unknown
}

internal fun RoomWebMessage.toJsonString(): String = toApi().toApiJsonString()

/**
 * Nothing here catches exceptions, so a failure in parsing or in conversion reaches the caller.
 */
internal fun String.toRoomWebMessage(): RoomWebMessage = toApiRoomWebMessage().toCore()
