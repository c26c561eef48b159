/*
 * Converts any Throwable from a room's feed into a RoomFeedException, choosing the subclass from
 * the Firestore error code.
 */
package fm.here.api.features.room.data

import com.google.firebase.firestore.FirebaseFirestoreException
import fm.here.api.data.BoardId

fun Throwable.toRoomFeedException(roomId: BoardId): RoomFeedException {
    // A RoomFeedException passes through unchanged, keeping its own roomId; a RoomException is not
    // converted across and falls to the last branch.
    return when (this) {
        is RoomFeedException -> this
        is FirebaseFirestoreException -> when (code) {
            // For example, a PERMISSION_DENIED error becomes NoPermissionException with that error
            // as cause, and any other code becomes UnexpectedException.
            FirebaseFirestoreException.Code.NOT_FOUND -> RoomFeedException.DoesNotExistException(roomId = roomId)
            FirebaseFirestoreException.Code.PERMISSION_DENIED -> RoomFeedException.NoPermissionException(roomId = roomId, cause = this)
            else -> RoomFeedException.UnexpectedException(roomId = roomId, message = message ?: "Failed.", cause = this)
        }
        else -> RoomFeedException.UnexpectedException(roomId = roomId, message = message ?: "Failed.", cause = this)
    }
}
