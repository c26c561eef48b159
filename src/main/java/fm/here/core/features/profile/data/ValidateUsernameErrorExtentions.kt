/*
 * Maps the API's username validation exception onto the core error type, keeping userMessage only
 * for Invalid.
 */
package fm.here.core.features.profile.data

import fm.here.api.features.profile.data.ValidateUsernameException

fun ValidateUsernameException.toCore(): ValidateUsernameError {
  return when (this) {
    is ValidateUsernameException.Invalid -> ValidateUsernameError.Invalid(message = this.userMessage)
    is ValidateUsernameException.Unexpected -> ValidateUsernameError.Unexpected
  }
}
