/*
 * Holds the Circuit UI state, events and helper types for a chat message's options view. State
 * bundles permissions, progress flags, quick and existing reactions, a SaveState, and a send
 * callback through which the UI passes Event values back.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.ReactionOption
import fm.here.core.data.emptyImmutableList
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList

object ChatMessageOptions {

    data class State(
        val canDelete: Boolean,
        val canSave: Boolean,
        val deleteInProgress: Boolean,
        val quickReactions: PersistentList<ReactionOption>,
        val reactionInProgress: Pair<UserId, ReactionOption>?,
        val reactions: PersistentList<ReactionRow>,
        val saveState: SaveState,
        val userId: UserId,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * EMPTY has a no-op send and UserId.EMPTY, so any event sent while it is the current
             * state is dropped.
             */
            val EMPTY = State(
                canDelete = false,
                canSave = false,
                deleteInProgress = false,
                quickReactions = emptyImmutableList(),
                reactionInProgress = null,
                reactions = emptyImmutableList(),
                saveState = SaveState.Idle,
                userId = UserId.EMPTY,
                send = {},
            )
        }
    }

    sealed interface Event : CircuitUiState {
        data object ShowEmojiPicker : Event
        data class OnReactionClick(val userId: UserId, val reaction: ReactionOption) : Event
        data class OnEmojiClick(val emoji: ReactionOption) : Event
        data class OnProfileClick(val userId: UserId) : Event
        data object Save : Event
        data object Delete : Event
    }

    data class ReactionRow(val userId: UserId, val user: UserSummary?, val reaction: ReactionOption) {
        /**
         * Takes the userId from user.id, so the row's userId and user can't disagree.
         */
        constructor(user: UserSummary, reaction: ReactionOption) : this(user.id, user, reaction)

        /**
         * key has the same Pair<UserId, ReactionOption> type as reactionInProgress, so the two can
         * be compared with equality.
         */
        val key: Pair<UserId, ReactionOption> = userId to reaction
    }

    enum class SaveState {
        Idle,
        Success,
        InProgress,
        Failure,
    }
}
