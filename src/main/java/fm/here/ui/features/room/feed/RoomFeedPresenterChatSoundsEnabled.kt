/*
 * Reads the room's chat-sounds flag from a lookup result; a null result, as on error, counts as
 * off.
 */
package fm.here.ui.features.room.feed

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError

internal object RoomFeedPresenterChatSoundsEnabled : (ResultWithError<Room, RoomError>) -> Boolean {
    override fun invoke(it: ResultWithError<Room, RoomError>): Boolean {
        return it.result?.chatSoundsEnabled ?: false
    }
}
