/*
 * Removes this row's entry, keyed by its userId, from the shared snapshot state map; an absent key
 * changes nothing.
 */
package fm.here.ui.features.friends

import androidx.compose.runtime.snapshots.SnapshotStateMap
import fm.here.base.data.UserId

class FriendRequestRemoveClick(
	private val stateMap: SnapshotStateMap<UserId, FriendRequestRowState>,
	private val state: FriendRequestRowState,
) : () -> Unit {
	override operator fun invoke() = click()
	fun click() {
		stateMap.remove(state.userId)
	}
}
