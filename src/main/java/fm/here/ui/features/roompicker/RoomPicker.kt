/*
 * Sets out the room picker's Circuit contract: the State the UI draws from and the Events it
 * reports back by calling the state's send function.
 */
package fm.here.ui.features.roompicker

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.core.features.room.data.RoomUser

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

@Stable
object RoomPicker {
  /**
   * presentUsers is keyed by room id, and a room with no entry has no users listed.
   */
  @Immutable
  data class State(
    val rooms: PersistentList<RoomSummary>,
    val presentUsers: PersistentMap<BoardId, PersistentList<RoomUser>>,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * A blank starting state whose send ignores every event.
       */
      val EMPTY: State =
        State(
          rooms = emptyImmutableList(),
          presentUsers = emptyImmutableMap(),
          send = {},
        )
    }
  }

  @Immutable
  sealed interface Event : CircuitUiEvent {
    data class OnRoomClicked(val roomId: BoardId) : Event

    data object OnCreateRoomClicked : Event
  }
}
