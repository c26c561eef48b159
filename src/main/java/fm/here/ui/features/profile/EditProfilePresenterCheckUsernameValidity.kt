/*
 * Validates a username in the Checking state through the repository and replaces the state with
 * Valid or Invalid.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.MutableState
import fm.here.core.features.profile.data.Username
import fm.here.core.features.profile.data.ValidateUsernameError
import kotlinx.coroutines.delay

private suspend fun EditProfilePresenter.checkUsernameValidity(newUsername: MutableState<Username>) {
  val currentNewUsername = newUsername.value
  if (currentNewUsername !is Username.Checking) return

  // A Checking state with no value is left unchanged.
  val usernameValue = currentNewUsername.value ?: return
  delay(100L)

  val checkUsernameResult = userProfileRepository.validateUsername(usernameValue)

  checkUsernameResult.result?.let { newUsername.value = Username.Valid(usernameValue) }
  // Runs after the result branch, so an error decides the final state when both are set.
  checkUsernameResult.error?.let {
      // Unexpected errors give Invalid with no message.
      newUsername.value = when (it) {
          is ValidateUsernameError.Invalid -> Username.Invalid(usernameValue, it.message)
          is ValidateUsernameError.Unexpected -> Username.Invalid(usernameValue, null)
      }
  }
}
