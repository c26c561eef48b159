/*
 * Reduces a friends result to its set of user ids, returning an empty set when there is no result.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.friends.data.FriendsError
import kotlinx.collections.immutable.PersistentSet

internal object FriendIdsResultMapper :
    (ResultWithError<PersistentSet<UserId>, FriendsError>) -> PersistentSet<UserId> {
    override fun invoke(p1: ResultWithError<PersistentSet<UserId>, FriendsError>): PersistentSet<UserId> {
        // The error is not read, so a failed lookup and a user with no friends both yield an empty
        // set.
        return p1.result
            ?: emptyImmutableSet()
    }
}
