/*
 * Converts player change data between the api and core models field by field, so a change can
 * cross that boundary either way.
 */
package fm.here.core.features.board.data

import fm.here.api.features.board.data.RoomMediaPlayerUpdatableData as ApiRoomMediaPlayerUpdatableData

/**
 * Only the player state needs its own toCore/toApi mapping; every other field is passed through as
 * it is.
 */
fun ApiRoomMediaPlayerUpdatableData.toCore(): RoomMediaPlayerUpdatableData {
    return RoomMediaPlayerUpdatableData(
        playerState = playerState.toCore(),
        currentMediaTime = currentMediaTime,
        timestamp = timestamp,
        changedBy = changedBy
    )
}

fun RoomMediaPlayerUpdatableData.toApi(): ApiRoomMediaPlayerUpdatableData {
    return ApiRoomMediaPlayerUpdatableData(
        playerState = playerState.toApi(),
        currentMediaTime = currentMediaTime,
        timestamp = timestamp,
        changedBy = changedBy
    )
}
