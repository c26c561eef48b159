/*
 * Defines the Circuit state and events for the room waitlist sheet. State keeps each user's
 * request status and user summary in two maps keyed by UserId, and events go out through send.
 */
package fm.here.ui.features.room.waitlist

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.design.components.profile.UserSummary
import fm.here.ui.data.PendingRequestStatus
import kotlinx.collections.immutable.PersistentMap

object RoomWaitlist {

  data class State(
    val waitlist: PersistentMap<UserId, PendingRequestStatus>,
    val users: PersistentMap<UserId, UserSummary>,
    val send: (Event) -> Unit
  ) : CircuitUiState {

    companion object {
      /**
       * EMPTY has a no-op send, so events raised from it go nowhere; it serves as the base for
       * copy.
       */
      val EMPTY = State(
        waitlist = emptyImmutableMap(),
        users = emptyImmutableMap(),
        send = {}
      )
    }
  }

  /**
   * Every event carries the UserId of the user it acts on.
   */
  sealed interface Event : CircuitUiEvent {
    data class OnProfileClick(val userId: UserId) : Event
    data class Allow(val userId: UserId) : Event
    data class Ignore(val userId: UserId) : Event
  }
}
