/*
 * Unfriends the profile user, pops the screen when the call yields a non-null result, then always
 * clears the pending action.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState

internal suspend fun ProfilePresenter.unfriend(
    pendingAction: MutableState<Profile.State.PendingFriendAction>,
) {
	val result = friendsRepository.unfriend(profileUserId)
	if (result.result != null) {
		navigator.pop()
	}
	pendingAction.value = Profile.State.PendingFriendAction.None
}
