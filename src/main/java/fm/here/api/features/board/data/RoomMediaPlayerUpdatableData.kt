/*
 * Carries a room media player's state, current media time, timestamp and changing user,
 * serializable with kotlinx.serialization.
 */
package fm.here.api.features.board.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable

@Serializable
data class RoomMediaPlayerUpdatableData(
    val playerState: BoardElement.PlayerState,
    val currentMediaTime: Float,
    val timestamp: Double,
    @Serializable(with = UserIdSerializer::class) val changedBy: UserId
)
