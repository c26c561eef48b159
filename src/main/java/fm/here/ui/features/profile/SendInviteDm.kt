/*
 * Sends the profile user a DM inviting them to the current room. On success, it waits for the user
 * to join the room and then pops the profile screen. On failure, it marks the call button as
 * failed.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessageId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun ProfilePresenter.sendInviteDm(
    scope: CoroutineScope,
    isInRoom: State<Boolean>,
    callButtonState: MutableState<Profile.State.CallButtonState>,
) {
	// roomId must be set; checkNotNull throws IllegalStateException when it is null.
	val result = chatRepository.sendDm(
	    profileUserId,
	    PendingMessageId.new(),
	    MessageContent.Invite(checkNotNull(roomId))
	)
	if (result.isSuccess) {
		// Launched in the caller's scope, so this function returns without waiting for the join.
		scope.launch {
			// Leave the profile once the user has joined the room.
			snapshotFlow { isInRoom.value }.first { it }
			navigator.pop()
		}
	}
	if (result.exceptionOrNull() != null) {

		callButtonState.value = Profile.State.CallButtonState.CallFailed
	}
}
