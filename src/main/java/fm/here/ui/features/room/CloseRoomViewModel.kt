/*
 * Exits the room when this view model is cleared, then records the exit in analytics. The user's
 * own camera and screenshare element ids are passed to the exit call, taken from the board
 * repository's current snapshot rather than by waiting for new emissions. When multi-presence is
 * detected, the element list stays empty, so both ids are null.
 */
package fm.here.ui.features.room

import androidx.lifecycle.ViewModel

import fm.here.core.data.BoardId
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.RoomManager
import fm.here.core.features.room.RoomPresenceManager

internal class CloseRoomViewModel(
    private val analytics: Analytics,
    private val boardElementRepository: BoardElementRepository,
    private val roomId: BoardId,
    private val roomManager: RoomManager,
    private val roomPresenceManager: RoomPresenceManager,
    private val userId: UserId,
) : ViewModel() {
    override fun onCleared() {
        super.onCleared()
        // The user's own camera and screenshare elements are only removed when the user is not present elsewhere
        val shouldRemoveOwnElements = !roomPresenceManager.isMultiPresenceDetected.value
        val allElements = if (shouldRemoveOwnElements) {
            // A null result becomes an empty list, which gives null ids.
            boardElementRepository.observe(roomId).value.result.orEmpty()
        } else {
            emptyList()
        }
        roomManager.exit(
            roomId,
            ownCameraElementId = allElements.filterIsInstance<BoardElement.Camera>()
                .firstOrNull { it.createdBy == userId }?.id,
            ownScreenshareRoomElementId = allElements.filterIsInstance<BoardElement.Screenshare>()
                .firstOrNull { it.createdBy == userId }?.id,
        )
        analytics.roomExited(roomId.token)
    }
}
