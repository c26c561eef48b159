/*
 * Maps any Throwable onto the SessionLogException hierarchy, so callers handle one error type
 * whatever the source.
 */
package fm.here.api.features.room.data

import com.google.firebase.firestore.FirebaseFirestoreException
import fm.here.api.data.ActivityId
import fm.here.base.data.UserId

/**
 * An existing SessionLogException is returned unchanged, even if its ids differ from the ones
 * passed.
 */
fun Throwable.toSessionLogException(
    activityId: ActivityId,
    userId: UserId
): SessionLogException = when (this) {
    is SessionLogException -> this
    is FirebaseFirestoreException -> {
        // NOT_FOUND drops the Firestore error, while PERMISSION_DENIED and all other codes keep it
        // as the cause.
        when (this.code) {
            FirebaseFirestoreException.Code.NOT_FOUND ->
                SessionLogException.DoesNotExistException(activityId, userId)
            FirebaseFirestoreException.Code.PERMISSION_DENIED ->
                SessionLogException.NoPermissionException(activityId, userId, this)
            else -> SessionLogException.UnexpectedException(
                activityId, userId, message ?: "Failed.", this
            )
        }
    }
    else -> {
        // Falls back to "Failed." when the throwable has no message.
        SessionLogException.UnexpectedException(
            activityId, userId, message ?: "Failed.", this
        )
    }
}
