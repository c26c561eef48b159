/*
 * Forwards Unit ticks downstream only while the shared player state is playing, initialized and
 * not seeking.
 */
package fm.here.ui.features.room.canvas.state

import fm.here.core.features.board.data.BoardElement
import kotlinx.coroutines.flow.FlowCollector

class PlayingFilterCollector internal constructor(
    private val downstream: FlowCollector<Unit>,
    private val state: RoomMediaPlayerState
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The state is read again on each tick, so a change takes effect from the next emit.
        if (state.playbackState == BoardElement.PlayerState.PLAYING && state.initialized && !state.isMediaPlayerSeeking) {
            downstream.emit(value)
        }
    }
}
