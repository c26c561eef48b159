/*
 * Adapts the friends manager's followFriends call into a suspend function value that takes a
 * coroutine scope.
 */
package fm.here.ui.features.welcome

import fm.here.core.features.social.RevivedFriendsManager
import kotlinx.coroutines.CoroutineScope

private class FollowFriendsAction(val friends: RevivedFriendsManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        friends.followFriends()
    }
}
