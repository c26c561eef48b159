package fm.here.ui.features.room.overlay

import fm.here.core.features.room.data.NetworkState
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList

/** UI state for the room top bar. */
data class RoomTopBarState(
    val networkState: NetworkState,
    val presentUsers: PersistentList<UserSummary>,
    val chatUnreadCount: Int,
)
