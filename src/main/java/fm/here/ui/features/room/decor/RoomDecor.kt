/*
 * Defines the state and events passed between the decor sheet's presenter and its UI. The state
 * pairs each category with its list of URLs and carries a send callback, and the only event
 * reports the item the user picked.
 */
package fm.here.ui.features.room.decor

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.core.data.Url
import fm.here.core.features.room.data.RoomDecorCategory

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

object RoomDecor {
    sealed interface Event : CircuitUiEvent {
        data class OnItemClick(val result: RoomDecorResult) : Event
    }

    data class State(
        val categories: PersistentMap<RoomDecorCategory, PersistentList<Url>>?,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Placeholder state with no categories and a send that discards every event.
             */
            val EMPTY = State(null) {}
        }
    }
}
