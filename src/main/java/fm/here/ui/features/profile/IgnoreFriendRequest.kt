/*
 * Ignores the profile user's friend request through the repository, then resets the pending friend
 * action to None.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState

internal suspend fun ProfilePresenter.ignoreFriendRequest(
    pendingAction: MutableState<Profile.State.PendingFriendAction>,
) {
	friendsRepository.ignoreRequest(profileUserId)
	pendingAction.value = Profile.State.PendingFriendAction.None
}
