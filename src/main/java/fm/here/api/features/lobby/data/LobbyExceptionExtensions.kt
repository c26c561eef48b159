/*
 * Turns any throwable from lobby work into a LobbyException, using the Firestore error code to
 * pick the subtype.
 */
package fm.here.api.features.lobby.data

import com.google.firebase.firestore.FirebaseFirestoreException
import fm.here.api.data.BoardId
import fm.here.base.data.UserId

/**
 * An existing LobbyException is returned unchanged, so mapping an error twice does not wrap it
 * again, and any error without a message gets "Failed." instead.
 */
fun Throwable.toLobbyException(userId: UserId, roomId: BoardId?): LobbyException {
    return when (this) {
        is LobbyException -> this
        is FirebaseFirestoreException -> {
            when (code) {
                // A missing document becomes DoesNotExistException, which keeps no cause, so the
                // Firestore exception is not kept on it.
                FirebaseFirestoreException.Code.NOT_FOUND -> {
                    LobbyException.DoesNotExistException(userId, roomId)
                }
                FirebaseFirestoreException.Code.PERMISSION_DENIED -> {
                    LobbyException.NoPermissionException(userId, this)
                }
                else -> LobbyException.UnexpectedException(userId, roomId, message ?: "Failed.", this)
            }
        }
        else -> LobbyException.UnexpectedException(userId, roomId, message ?: "Failed.", this)
    }
}
