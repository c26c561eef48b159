/*
 * Reduces a room-members result to an immutable set of its members, dropping the error side.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.data.toImmutableSet
import fm.here.core.features.room.data.RoomMember
import fm.here.core.features.room.data.RoomMemberError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet

/**
 * Yields null, not an empty set, when the result has no member list.
 */
object RoomMembersToSet : (ResultWithError<PersistentList<RoomMember>, RoomMemberError>) -> PersistentSet<RoomMember>? by other@{
    it.result?.toImmutableSet()
}
