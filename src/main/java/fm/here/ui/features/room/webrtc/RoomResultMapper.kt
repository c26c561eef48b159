/*
 * Extracts the room from a room result, giving null when the result holds none.
 */
package fm.here.ui.features.room.webrtc

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError

internal object RoomResultMapper : (ResultWithError<Room, RoomError>) -> Room? {
  override fun invoke(it: ResultWithError<Room, RoomError>) = it.result
}
