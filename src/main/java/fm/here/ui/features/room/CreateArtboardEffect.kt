/*
 * Handles an add-artboard event in two steps: it first reports the new board element to analytics
 * with the current members and online statuses, then asks the repository to create the artboard in
 * this room.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.OnlineStatus
import fm.here.core.features.room.data.RoomMember
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

internal suspend fun RoomPresenter.createArtboardEffect(
    event: Room.Event,
    members: State<PersistentSet<RoomMember>?>,
    onlineStatuses: State<PersistentMap<UserId, OnlineStatus>?>,
    nextZIndex: State<Int>
){
    presentBoardElementAdded(
        analytics = analytics,
        presenter = this,
        members = members,
        onlineStatuses = onlineStatuses,
        boardElementType = Analytics.BoardElementType.Artboard
    )
    // The z-index is whatever nextZIndex holds when this runs; any event other than AddArtboard
    // makes the cast throw.
    boardElementRepository.createArtboard(
        origin = (event as Room.Event.AddArtboard).origin,
        size = event.size,
        zIndex = nextZIndex.value,
        boardId = screen.roomId
    )
}
