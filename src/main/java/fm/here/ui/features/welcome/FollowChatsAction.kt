/*
 * Adapts the chats manager's followChats call into a suspend function value that takes a coroutine
 * scope.
 */
package fm.here.ui.features.welcome

import fm.here.core.features.social.RevivedChatsManager
import kotlinx.coroutines.CoroutineScope

private class FollowChatsAction(val chats: RevivedChatsManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        chats.followChats()
    }
}
