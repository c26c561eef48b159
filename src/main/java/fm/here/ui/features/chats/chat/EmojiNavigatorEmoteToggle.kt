/*
 * Toggles a reaction for an emote picked in the emoji picker. The emote is wrapped in a
 * ReactionOption and sent to toggleReaction for the presenter's userId.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.data.ReactionOption
import fm.here.ui.features.emojipicker.EmojiPicker
import kotlin.Pair

private suspend fun AbstractMessageOptionsPresenter.EmojiNavigatorEmoteToggle(
    result: EmojiPicker.EmojiPickerResult,
    reactionInProgress: MutableState<Pair<UserId, ReactionOption>?>,
    messageData: State<AbstractMessageOptionsPresenter.MessageDataState>
) {
    // The result must be an EmoteResult, or the cast throws. Unlike the emoji-result path, this
    // path does not update recent reactions.
    toggleReaction(
        reactionInProgress,
        messageData,
        userId,
        (result as EmojiPicker.EmojiPickerResult.EmoteResult).emote.let(::ReactionOption)
    )
}
