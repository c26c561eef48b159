/*
 * Defines a closed set of session log failures. Each case carries the activity and user it
 * concerned, so a when over the sealed class can be exhaustive and still report which log failed.
 */
package fm.here.api.features.room.data

import fm.here.api.data.ActivityId
import fm.here.base.data.UserId

sealed class SessionLogException(
    val activityId: ActivityId,
    val userId: UserId,
    message: String,
    cause: Throwable?
) : Exception(message, cause) {
    /**
     * Has no cause, and its message is built only from the two ids.
     */
    class DoesNotExistException(
        activityId: ActivityId,
        userId: UserId
    ) : SessionLogException(
        activityId = activityId,
        userId = userId,
        message = "SessionLog for activityId:$activityId and userId:$userId does not exist.",
        cause = null
    )

    /**
     * Requires a non-null cause, so the underlying error is always kept.
     */
    class NoPermissionException(
        activityId: ActivityId,
        userId: UserId,
        cause: Throwable
    ) : SessionLogException(
        activityId = activityId,
        userId = userId,
        message = "No permission for activityId:$activityId and userId:$userId.",
        cause = cause
    )

    /**
     * Catch-all case whose message and cause come entirely from the caller.
     */
    class UnexpectedException(
        activityId: ActivityId,
        userId: UserId,
        message: String,
        cause: Throwable?
    ) : SessionLogException(
        activityId = activityId,
        userId = userId,
        message = message,
        cause = cause
    )
}
