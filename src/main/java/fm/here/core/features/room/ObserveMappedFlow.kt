/*
 * Adapts an untyped upstream flow into a flow of core room results: each collect call subscribes
 * to upstream once, wrapping the caller's collector in a fresh ObserveMappedCollector that
 * converts every value.
 */
package fm.here.core.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError

import kotlinx.coroutines.flow.Flow

internal class ObserveMappedFlow(
    private val upstream: Flow<Any>,
    private val repository: RoomRepository,
) : Flow<ResultWithError<Room, RoomError>> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<ResultWithError<Room, RoomError>>) {
        upstream.collect(
            ObserveMappedCollector<Any>(
                downstream = collector,
                repository = repository,
            )
        )
    }
}
