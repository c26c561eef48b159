/*
 * Maps any throwable onto the BoardElementException family: existing BoardElementExceptions pass
 * through unchanged, Firestore NOT_FOUND and PERMISSION_DENIED get their own cases, and everything
 * else becomes UnexpectedException.
 */
package fm.here.api.features.board.data

import com.google.firebase.firestore.FirebaseFirestoreException
import fm.here.api.data.BoardElementId
import fm.here.api.data.BoardId

/**
 * A throwable without a message gets the message "Failed."
 */
internal fun Throwable.toBoardElementException(boardId: BoardId, elementId: BoardElementId?): BoardElementException =
  when (this) {
    is BoardElementException -> this
    is FirebaseFirestoreException -> when (code) {
      // The Firestore exception is dropped here, since DoesNotExistException takes no cause.
      FirebaseFirestoreException.Code.NOT_FOUND ->
        BoardElementException.DoesNotExistException(boardId, elementId)
      FirebaseFirestoreException.Code.PERMISSION_DENIED ->
        BoardElementException.NoPermissionException(boardId, elementId, this)
      else ->
        BoardElementException.UnexpectedException(boardId, elementId, message ?: "Failed.", this)
    }
    else ->
      BoardElementException.UnexpectedException(boardId, elementId, message ?: "Failed.", this)
  }
