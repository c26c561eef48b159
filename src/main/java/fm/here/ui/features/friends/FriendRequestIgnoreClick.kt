/*
 * Callable handler that passes the row state's userId, read at click time, to the ignore callback.
 */
package fm.here.ui.features.friends

import fm.here.base.data.UserId

class FriendRequestIgnoreClick(
	private val onIgnoreClick: (UserId) -> Unit,
	private val state: FriendRequestRowState
) : () -> Unit {
	override operator fun invoke() = click()
	fun click() = onIgnoreClick(state.userId)
}
