package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.Username

private suspend fun EditProfilePresenter.presentMissingUsername(
  isUsernameMissing: Boolean,
  profile: State<UserProfile?>,
  newUsername: MutableState<Username?>,
) {
  if (!isUsernameMissing) return
  // Assumes the profile has loaded whenever the username is missing; a null profile throws
  // NullPointerException here.
  val newUsernameValue = userProfileRepository.generateUsername(profile.value!!.displayName.orEmpty())
  // Only fill in a generated name if the user has not picked one yet
  if (newUsernameValue != null && newUsername.value == null) {
      newUsername.value = newUsernameValue
  }
}
