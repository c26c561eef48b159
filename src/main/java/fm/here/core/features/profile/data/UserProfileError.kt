/*
 * Sealed profile failures, each carrying the id of the affected user, which may be null.
 */
package fm.here.core.features.profile.data

import fm.here.base.data.UserId

sealed class UserProfileError {
    abstract val userId: UserId?

    data class DoesNotExist(override val userId: UserId?) : UserProfileError()
    data class NoPermission(override val userId: UserId?) : UserProfileError()
    data class Unexpected(override val userId: UserId?) : UserProfileError()
}
