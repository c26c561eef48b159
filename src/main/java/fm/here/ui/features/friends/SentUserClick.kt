/*
 * Callable handler that wraps the stored string in a UserId for the user callback.
 */
package fm.here.ui.features.friends

import fm.here.base.data.UserId

class SentUserClick(
	private val onUserClick: (UserId) -> Unit,
	private val sent: String
) : () -> Unit {
	override operator fun invoke() = click()
	fun click() {
		onUserClick(UserId(sent))
	}
}
