/*
 * Holds the state and events for a group-creation screen built on Circuit. State carries
 * everything the UI renders, plus a send callback through which the UI reports user actions as
 * Event values. It tracks which of three pages is shown, the friend list and the ids of selected
 * friends, how loading vibes turned out, and flags for group creation being in progress or having
 * failed.
 */
package fm.here.ui.features.groups

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.vibes.Vibe
import fm.here.design.components.profile.UserSummary
import fm.here.uicore.config.Config
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet

object CreateGroup {

    /**
     * Friends are kept as full summaries, while the selection holds only user ids in a set, so an
     * id appears at most once.
     */
    data class State(
        val config: Config,
        val currentPage: CreateGroupPage,
        val isOnboarding: Boolean,
        val friends: PersistentList<UserSummary>,
        val selectedFriends: PersistentSet<UserId>,
        val creationInProgress: Boolean,
        val errorCreatingGroup: Boolean,
        val userDisplayName: String,
        val vibes: VibesState,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * A neutral starting value: the Sizzle page, nothing selected, vibes still loading,
             * and a send that drops every event.
             */
            val EMPTY =
                State(
                    config = Config.EMPTY,
                    currentPage = CreateGroupPage.Sizzle,
                    selectedFriends = emptyImmutableSet(),
                    isOnboarding = false,
                    friends = emptyImmutableList(),
                    creationInProgress = false,
                    errorCreatingGroup = false,
                    userDisplayName = "",
                    vibes = VibesState.Loading,
                    send = { },
                )
        }

        /**
         * Only Success carries a list, so the UI must branch on the case before showing vibes.
         */
        sealed interface VibesState {
            data object Loading : VibesState

            data object Error : VibesState

            data class Success(
                val vibes: PersistentList<Vibe>,
            ) : VibesState
        }

        /**
         * Sealed, so a when over the current page must cover all three steps.
         */
        sealed interface CreateGroupPage {
            data object Sizzle : CreateGroupPage

            data object PickVibe : CreateGroupPage

            data object PickFriends : CreateGroupPage
        }
    }

    /**
     * Values the UI passes to State.send; those with parameters carry the vibe, user or search
     * text the action concerns.
     */
    sealed interface Event : CircuitUiEvent {
        data class OnVibeSelected(val vibeId: BoardId) : Event

        data object ReloadVibesClick : Event

        data class ToggleFriendSelected(val userId: UserId) : Event

        data object OnSizzleCreateGroupClick : Event

        data object OnFriendsSelected : Event

        data class OnFriendSearchChange(val query: String) : Event
    }
}
