/*
 * Predicate that tells whether the profile's user appears in a room's member map.
 */
package fm.here.ui.features.profile

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.room.data.RoomMemberError
import fm.here.core.features.room.data.RoomUser

import kotlinx.collections.immutable.PersistentMap

internal class IsUserInRoomCheck(
    private val presenter: ProfilePresenter
) : (ResultWithError<PersistentMap<UserId, RoomUser>, RoomMemberError>) -> Boolean {
    /**
     * A null map or a map without the profile user id yields false. The == true comparison turns
     * the nullable result into a plain Boolean.
     */
    override fun invoke(
        it: ResultWithError<PersistentMap<UserId, RoomUser>, RoomMemberError>
    ): Boolean = it.result?.containsKey(presenter.profileUserId) == true
}
