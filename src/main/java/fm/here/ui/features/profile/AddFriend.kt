/*
 * Asks the friends repository to add the profile's user, then clears the pending friend action.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState

internal suspend fun ProfilePresenter.addFriend(
    pendingAction: MutableState<Profile.State.PendingFriendAction>,
) {
	friendsRepository.addFriend(profileUserId)
	pendingAction.value = Profile.State.PendingFriendAction.None
}
