/*
 * Defines the closed set of failures for user profile operations. Each failure carries the
 * optional user id it concerns, and the subclasses differ only in message and cause;
 * toUserProfileException maps raw errors onto them.
 */
package fm.here.api.features.profile.data

import fm.here.base.data.UserId

sealed class UserProfileException(
    val userId: UserId?,
    message: String,
    cause: Throwable?
) : Exception(message, cause) {

    class NoPermissionException(
        userId: UserId?,
        cause: Throwable
    ) : UserProfileException(
        userId = userId,
        message = "No permission for $userId.",
        cause = cause,
    )

    /**
     * Always built with a null cause, so the originating exception is not kept.
     */
    class DoesNotExistException(
        userId: UserId?,
    ) : UserProfileException(
        userId = userId,
        message = "User profile $userId does not exist.",
        cause = null,
    )

    class UnexpectedException(
        userId: UserId?,
        message: String,
        cause: Throwable?
    ) : UserProfileException(
        userId = userId,
        message = message,
        cause = cause,
    )

}
