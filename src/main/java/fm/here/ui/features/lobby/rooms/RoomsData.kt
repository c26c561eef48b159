/*
 * Holds the room tiles to display and a flag for showing a no-results message; EMPTY has no tiles
 * and the flag off.
 */
package fm.here.ui.features.lobby.rooms

import fm.here.core.data.emptyImmutableList
import kotlinx.collections.immutable.PersistentList

data class RoomsData(
    val toShow: PersistentList<RoomTileState>,
    val showNoResults: Boolean,
) {
    companion object {
        val EMPTY = RoomsData(
            emptyImmutableList(),
            showNoResults = false
        )
    }
}
