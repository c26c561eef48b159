/*
 * Converts any Throwable from a room-member operation into a RoomMemberException, choosing the
 * subclass from the Firestore error code and attaching both ids.
 */
package fm.here.api.features.room.data

import com.google.firebase.firestore.FirebaseFirestoreException
import fm.here.api.data.BoardId
import fm.here.base.data.UserId

fun Throwable.toRoomMemberException(roomId: BoardId, userId: UserId?): RoomMemberException {
    // A RoomMemberException is returned as is, so its roomId and userId are kept even when the
    // arguments differ.
    return when (this) {
        is RoomMemberException -> this
        is FirebaseFirestoreException -> when (code) {
            // NOT_FOUND gives a null cause; for codes other than these two, the message falls back
            // to "Failed." when the error has none.
            FirebaseFirestoreException.Code.NOT_FOUND -> RoomMemberException.DoesNotExistException(roomId = roomId, userId = userId)
            FirebaseFirestoreException.Code.PERMISSION_DENIED -> RoomMemberException.NoPermissionException(roomId = roomId, userId = userId, cause = this)
            else -> RoomMemberException.UnexpectedException(roomId = roomId, userId = userId, message = message ?: "Failed.", cause = this)
        }
        else -> RoomMemberException.UnexpectedException(roomId = roomId, userId = userId, message = message ?: "Failed.", cause = this)
    }
}
