/*
 * Closed set of username failure cases, two carrying a numeric length limit; a `when` over them
 * can be exhaustive without an else branch.
 */
package fm.here.api.features.profile.service

sealed interface LocalUsernameFailure {
  data object Empty : LocalUsernameFailure
  data class TooShort(val minimum: Long) : LocalUsernameFailure
  data class TooLong(val maximumExclusive: Long) : LocalUsernameFailure
  data object Characters : LocalUsernameFailure
  data object Exists : LocalUsernameFailure
  data object Unavailable : LocalUsernameFailure
}
