/*
 * Takes the room out of a room result, or null when none is present.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError

object RoomResult : (ResultWithError<Room, RoomError>) -> Room? by other@{
    it.result
}
