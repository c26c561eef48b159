/*
 * Wraps a Unit flow so that collectors receive only the ticks PlayingFilterCollector lets through,
 * checked against the given player state.
 */
package fm.here.ui.features.room.canvas.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayingFilterFlow internal constructor(private val upstream: Flow<Unit>, private val state: RoomMediaPlayerState) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(PlayingFilterCollector(collector, state))
    }

}
