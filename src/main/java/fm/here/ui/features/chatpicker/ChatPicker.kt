/*
 * Defines what a chat picker screen exchanges with its presenter: an immutable State snapshot for
 * the UI and a sealed set of Events that the UI sends back through State.send. State holds an
 * optional direct-message user, two lists of chat summaries, an optional group being invited to,
 * and a map for looking up users.
 */
package fm.here.ui.features.chatpicker

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.chat.data.ChatSummary
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

object ChatPicker {
    data class State(
        val dmUser: UserSummary?,
        val groupsInCommon: PersistentList<ChatSummary>,
        val groupsToInvite: PersistentList<ChatSummary>,
        val invitingToGroup: GroupId?,
        val users: PersistentMap<UserId, UserSummary>,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * EMPTY holds no data and a send that ignores every event, so it can stand in before
             * any real state exists.
             */
            val EMPTY =
                State(
                    dmUser = null,
                    groupsInCommon = emptyImmutableList<ChatSummary>(),
                    groupsToInvite = emptyImmutableList<ChatSummary>(),
                    invitingToGroup = null,
                    users = emptyImmutableMap<UserId, UserSummary>(),
                    send = {},
                )
        }
    }
    sealed interface Event : CircuitUiEvent {
        data class OnGroupInCommonClick(
            val groupId: GroupId,
        ) : Event

        data class OnGroupToInviteClick(
            val groupId: GroupId,
        ) : Event

        data class OnDmClick(
            val userId: UserId,
        ) : Event

        /**
         * Carries no payload, so a single object is enough.
         */
        data object OnNewGroupClick : Event
    }
}
