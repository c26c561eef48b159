/*
 * Callable handler that passes the row state's userId, read at click time, to the accept callback.
 */
package fm.here.ui.features.friends

import fm.here.base.data.UserId

class FriendRequestAcceptClick(
	private val onAcceptClick: (UserId) -> Unit,
	private val state: FriendRequestRowState
) : () -> Unit {
	override operator fun invoke() = click()
	fun click() = onAcceptClick(state.userId)
}
