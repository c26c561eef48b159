/*
 * Carries one player change: state, media time, timestamp and the user who made it.
 */
package fm.here.core.features.board.data

import fm.here.base.data.UserId

data class RoomMediaPlayerUpdatableData(
    val playerState: BoardElement.PlayerState,
    val currentMediaTime: Float,
    val timestamp: Double,
    val changedBy: UserId
)
