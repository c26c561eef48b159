/*
 * Toggles the reaction named by a click on a reaction row. It acts for the row's userId, not the
 * presenter's own.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.data.ReactionOption
import kotlin.Pair

private suspend fun AbstractMessageOptionsPresenter.ReactionRowClickToggle(
    event: ChatMessageOptions.Event,
    reactionInProgress: MutableState<Pair<UserId, ReactionOption>?>,
    messageData: State<AbstractMessageOptionsPresenter.MessageDataState>
) {
    // Both casts need an OnReactionClick event; any other event makes the first cast throw.
    toggleReaction(
        reactionInProgress,
        messageData,
        (event as ChatMessageOptions.Event.OnReactionClick).userId,
        (event as ChatMessageOptions.Event.OnReactionClick).reaction
    )
}
