/*
 * Reads room users from a result keyed by user id, substituting an empty map when absent so
 * callers never handle null; errors are discarded.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.room.data.RoomMemberError
import fm.here.core.features.room.data.RoomUser
import kotlinx.collections.immutable.PersistentMap

object RoomUsersOrEmpty : (ResultWithError<PersistentMap<UserId, RoomUser>, RoomMemberError>) -> PersistentMap<UserId, RoomUser> by other@{
    it.result ?: emptyImmutableMap()
}
