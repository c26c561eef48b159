/*
 * Turns an emoji click from the message options into a reaction toggle for the presenter's own
 * userId. It passes the shared in-progress and message-data state straight to toggleReaction.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.data.ReactionOption
import kotlin.Pair

private suspend fun AbstractMessageOptionsPresenter.EmojiClickReactionToggle(
    event: ChatMessageOptions.Event,
    reactionInProgress: MutableState<Pair<UserId, ReactionOption>?>,
    messageData: State<AbstractMessageOptionsPresenter.MessageDataState>
) {
    // The cast needs an OnEmojiClick event; any other event throws ClassCastException.
    toggleReaction(
        reactionInProgress,
        messageData,
        userId,
        (event as ChatMessageOptions.Event.OnEmojiClick).emoji
    )
}
