/*
 * Deletes the card named by a DeleteCardClick event and logs analytics only on success, while a
 * flag marks the deletion in progress.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState

internal suspend fun ProfilePresenter.deleteUserCard(
    event: Profile.Event,
    isDeletingUserCard: MutableState<Boolean>,
) {
	isDeletingUserCard.value = true
	// The event must be a DeleteCardClick.
	val result =
	    userProfileRepository.deleteUserCard((event as Profile.Event.DeleteCardClick).cardId)
	if (result.isSuccess) {
		analytics.userCardDeleted((event as Profile.Event.DeleteCardClick).cardId.token)
	}
	// The flag is cleared after both success and failure results.
	isDeletingUserCard.value = false
}
