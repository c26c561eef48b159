/*
 * Turns each upstream room value into a core room result for the downstream collector. Values
 * without an error are converted using the repository's UI config; errors are logged and emitted
 * as a room error with no room.
 */
package fm.here.core.features.room

import fm.here.api.features.room.data.Room as ApiRoom
import fm.here.api.features.room.data.RoomException
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError
import fm.here.core.features.room.data.toCore
import fm.here.core.features.room.data.toRoomError

internal class ObserveMappedCollector<T>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<ResultWithError<Room, RoomError>>,
    private val repository: RoomRepository,
) : kotlinx.coroutines.flow.FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        // Unchecked cast: anything that is not a ResultOrError throws ClassCastException here.
        val source = value as ResultOrError<ApiRoom, RoomException>
        val emitted: ResultWithError<Room, RoomError> =
            if (source.error == null) {
                val result = source.result!!
                ResultWithError(
                    result = result.toCore(
                        config = repository.environmentConfig.ui,
                    ),
                )
            } else {
                val error = source.error!!
                RoomRepository.log.w("Failed to observe: ${error.message}")
                RoomRepository.log.e("Failed to observe: ${error::class.java.simpleName}")
                ResultWithError(
                    result = null,
                    error = error.toRoomError(),
                )
            }

        downstream.emit(emitted)
    }
}
