/*
 * Defines the state the friend-requests UI renders and the events it sends back. State carries
 * user summaries by id, the status of each received request and the ids of sent requests, and the
 * UI reports taps through send.
 */
package fm.here.ui.features.friends

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.design.components.profile.UserSummary
import fm.here.ui.data.PendingRequestStatus
import fm.here.uicore.config.Config
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

object FriendRequests {

  data class State(
    val config: Config,
    val users: PersistentMap<UserId, UserSummary>,
    val pendingFriendRequests: PersistentMap<UserId, PendingRequestStatus>,
    val sentFriendRequests: PersistentList<UserId>,
    val send: (event: Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * EMPTY has no requests, no sent ids and a send that ignores events; the previews copy it
       * and override fields.
       */
      val EMPTY = State(
        config = Config.EMPTY,
        users = emptyImmutableMap(),
        pendingFriendRequests = emptyImmutableMap(),
        sentFriendRequests = emptyImmutableList(),
        send = {},
      )
    }
  }

  sealed interface Event : CircuitUiEvent {
    class OnUserClick(val userId: UserId) : Event
    class IgnoreRequest(val userId: UserId) : Event
    class ApproveRequest(val userId: UserId) : Event
  }
}
