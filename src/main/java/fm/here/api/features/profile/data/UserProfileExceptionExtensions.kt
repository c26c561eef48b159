/*
 * Converts any throwable into a UserProfileException for a given user id. Firestore errors are
 * classified by status code, and everything else is wrapped as unexpected.
 */
package fm.here.api.features.profile.data

import com.google.firebase.firestore.FirebaseFirestoreException
import fm.here.api.features.profile.data.UserProfileException.DoesNotExistException
import fm.here.api.features.profile.data.UserProfileException.NoPermissionException
import fm.here.api.features.profile.data.UserProfileException.UnexpectedException
import fm.here.base.data.UserId

fun Throwable.toUserProfileException(userId: UserId?): UserProfileException {
    return when {
        // Already-mapped exceptions pass through unchanged, so they keep their original subclass
        // and user id, and the userId argument is ignored.
        this is UserProfileException -> this

        this is FirebaseFirestoreException -> {
            when (this.code) {
                // NOT_FOUND drops the Firestore exception as the cause. Firestore codes other than
                // NOT_FOUND and PERMISSION_DENIED become UnexpectedException with the Firestore
                // message, or "Failed." when that message is null.
                FirebaseFirestoreException.Code.NOT_FOUND -> DoesNotExistException(userId = userId)
                FirebaseFirestoreException.Code.PERMISSION_DENIED -> NoPermissionException(userId = userId, cause = this)
                else -> UnexpectedException(
                    userId = userId,
                    message = this.message ?: "Failed.",
                    cause = this
                )
            }
        }

        else -> UnexpectedException(
            userId = userId,
            message = this.message ?: "Failed.",
            cause = this
        )
    }
}
