/*
 * Maps any Throwable onto a core BoardElementError, converting API ids with toCore.
 */
package fm.here.core.features.board.data

import fm.here.api.features.board.data.BoardElementException
import fm.here.core.data.BoardId
import fm.here.core.data.toCore

fun Throwable.toBoardElementError(boardId: BoardId): BoardElementError {
    return when (this) {
        is BoardElementException.DoesNotExistException -> {
            // In the three API exception branches the board id comes from the exception, not from
            // the boardId argument.
            BoardElementError.DoesNotExist(
                boardId = this.boardId.toCore(),
                elementId = elementId?.toCore(),
            )
        }

        is BoardElementException.UnexpectedException -> {
            BoardElementError.Unexpected(
                boardId = this.boardId.toCore(),
                elementId = elementId?.toCore(),
            )
        }

        is BoardElementException.NoPermissionException -> {
            BoardElementError.NoPermission(
                boardId = this.boardId.toCore(),
                elementId = elementId?.toCore(),
            )
        }

        else -> {
            // Any other throwable, such as an IOException, becomes Unexpected with the caller's
            // boardId and a null element id, because it carries neither.
            BoardElementError.Unexpected(
                boardId = boardId,
                elementId = null,
            )
        }
    }
}
