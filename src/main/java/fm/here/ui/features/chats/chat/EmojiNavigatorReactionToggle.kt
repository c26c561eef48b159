/*
 * Handles an emoji picked in the emoji picker by adding it to the user's recent reactions and
 * toggling it as a reaction on the message. Because of coroutineScope, the function returns only
 * after the launched profile update and the toggle have both finished. A failure in either one
 * cancels the other.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.data.ReactionOption
import fm.here.core.features.profile.data.UserProfile
import fm.here.ui.features.emojipicker.EmojiPicker
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.Pair

private suspend fun AbstractMessageOptionsPresenter.EmojiNavigatorReactionToggle(
    result: EmojiPicker.EmojiPickerResult,
    profileState: State<UserProfile?>,
    reactionInProgress: MutableState<Pair<UserId, ReactionOption>?>,
    messageData: State<AbstractMessageOptionsPresenter.MessageDataState>
) = coroutineScope {
    // The profile update runs alongside the reaction toggle.
    profileState.value?.let { profile ->
        launch { EmojiPickerProfileUpdate(profile, result) }
    }
    // The cast needs an EmojiResult. When the profile is null, the profile update is skipped but
    // the toggle still runs.
    val option = (result as EmojiPicker.EmojiPickerResult.EmojiResult).emoji.let(::ReactionOption)
    toggleReaction(reactionInProgress, messageData, userId, option)
}
