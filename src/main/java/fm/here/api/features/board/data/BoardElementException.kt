/*
 * Defines a sealed exception family for board element failures, so callers can match exhaustively
 * on a missing element, denied permission or anything else; every case carries the board id and a
 * nullable element id.
 */
package fm.here.api.features.board.data

import fm.here.api.data.BoardElementId
import fm.here.api.data.BoardId

public sealed class BoardElementException(
  public val boardId: BoardId,
  message: String,
  cause: Throwable?,
) : Exception(message, cause) {
  /**
   * With a null elementId the message reads "<boardId>/null does not exist."
   */
  public class DoesNotExistException internal constructor(boardId: BoardId, public val elementId: BoardElementId?) :
    BoardElementException(
      boardId,
      "$boardId/${elementId ?: "null"} does not exist.",
      null,
    )

  /**
   * Unlike the other cases, a cause is required here.
   */
  public class NoPermissionException internal constructor(
    boardId: BoardId,
    public val elementId: BoardElementId?,
    cause: Throwable,
  ) : BoardElementException(
    boardId,
    "No permission for $boardId/${elementId ?: "null"}.",
    cause,
  )

  public class UnexpectedException internal constructor(
    boardId: BoardId,
    public val elementId: BoardElementId?,
    message: String,
    cause: Throwable?,
  ) : BoardElementException(
    boardId,
    message,
    cause,
  )
}
