/*
 * Turns a PostPhoto event into an image element on the room's board, with bounds computed from the
 * event's viewport, and on a non-null creation result reports it through presentBoardElementAdded
 * as an Image element.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State

import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.OnlineStatus
import fm.here.core.features.room.data.RoomMember
import fm.here.ui.features.board.state.BoardViewportState

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

internal suspend fun presentPostPhoto(
    presenter: RoomPresenter,
    event: Room.Event,
    nextZIndex: State<Int>,
    members: State<PersistentSet<RoomMember>?>,
    onlineStatuses: State<PersistentMap<UserId, OnlineStatus>?>
) {
    presenter.boardElementRepository
        .createImageElement(
            boardId = presenter.screen.roomId,
            photo = (event as Room.Event.PostPhoto).photo,
            zIndex = nextZIndex.value,
            boundsForSize = { size ->
                BoardViewportState.computeBoundsForNewElement(
                    size,
                    event.viewport
                )
            }
        )
        .result?.let {
            presentBoardElementAdded(
                presenter.analytics,
                presenter,
                members,
                onlineStatuses,
                Analytics.BoardElementType.Image
            )
        }
}
