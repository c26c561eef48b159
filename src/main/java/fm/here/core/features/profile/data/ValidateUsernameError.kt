package fm.here.core.features.profile.data

/**
 * Core-side result of username validation, mapped from the API exception type.
 */
sealed interface ValidateUsernameError {
  /** Username is invalid, message may be shown to the user */
  data class Invalid(val message: String?): ValidateUsernameError
  /** Unexpected error */
  data object Unexpected: ValidateUsernameError
}
