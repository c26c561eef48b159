/*
 * Maps a room-members result to a flow of online statuses keyed by user id, observing the statuses
 * of exactly the members the result holds.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.OnlineStatus
import fm.here.core.features.room.data.RoomMember
import fm.here.core.features.room.data.RoomMemberError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A result with no member list yields a new flow fixed at null, and member ids are deduplicated by
 * toSet before observing.
 */
class OnlineStatusesLookup(private val presenter: RoomPresenter) : (ResultWithError<PersistentList<RoomMember>, RoomMemberError>) -> StateFlow<PersistentMap<UserId, OnlineStatus>?> by other@{ memberships ->

    memberships.result
        ?.let { presenter.onlineStatusRepository.observe(it.map(RoomMember::id).toSet()) }
        ?: MutableStateFlow(null)
}
