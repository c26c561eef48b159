/*
 * Callable handler that passes the row state's userId, read at click time, to the user callback.
 */
package fm.here.ui.features.friends

import fm.here.base.data.UserId

class FriendRequestUserClick(
	private val onUserClick: (UserId) -> Unit,
	private val state: FriendRequestRowState
) : () -> Unit {
	override operator fun invoke() = click()
	fun click() = onUserClick(state.userId)
}
