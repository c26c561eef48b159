package fm.here.core.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError

internal class ObserveMappedCombiner {

    // Keeps the previously known room when the current value only carries an error.
    operator fun invoke(
        previous: ResultWithError<Room, RoomError>,
        current: ResultWithError<Room, RoomError>,
    ): ResultWithError<Room, RoomError> = if (current.result != null) {
        current
    } else {
        // Only the current error is kept. If previous has no room either, the result stays null.
        ResultWithError(
            result = previous.result,
            error = current.error,
        )
    }
}
