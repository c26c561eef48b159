/*
 * Turns any Throwable raised while working on a room into a RoomException, so callers can branch
 * on three cases instead of raw Firestore errors.
 */
package fm.here.api.features.room.data

import com.google.firebase.firestore.FirebaseFirestoreException
import fm.here.api.data.BoardId

fun Throwable.toRoomException(roomId: BoardId): RoomException {
    // An existing RoomException is returned unchanged, so its original roomId wins over the
    // argument.
    return when (this) {
        is RoomException -> this
        is FirebaseFirestoreException -> when (code) {
            // NOT_FOUND discards the Firestore error, leaving no cause; codes other than these two
            // become UnexpectedException with the error's message, or "Failed." when that is null.
            FirebaseFirestoreException.Code.NOT_FOUND -> RoomException.DoesNotExistException(roomId = roomId)
            FirebaseFirestoreException.Code.PERMISSION_DENIED -> RoomException.NoPermissionException(roomId = roomId, cause = this)
            else -> RoomException.UnexpectedException(roomId = roomId, message = message ?: "Failed.", cause = this)
        }
        else -> RoomException.UnexpectedException(roomId = roomId, message = message ?: "Failed.", cause = this)
    }
}
