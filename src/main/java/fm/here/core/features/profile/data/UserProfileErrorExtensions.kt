/*
 * Maps each API profile exception to the core error of the same kind, passing the exception's user
 * id through unchanged.
 */
package fm.here.core.features.profile.data

import fm.here.api.features.profile.data.UserProfileException

fun UserProfileException.toUserProfileError(): UserProfileError = when (this) {
    is UserProfileException.DoesNotExistException -> UserProfileError.DoesNotExist(userId)
    is UserProfileException.NoPermissionException -> UserProfileError.NoPermission(userId)
    is UserProfileException.UnexpectedException -> UserProfileError.Unexpected(userId)
}
