/*
 * Board element failures as a closed set of three cases, each carrying the board id and, where
 * known, the element id.
 */
package fm.here.core.features.board.data

import androidx.compose.runtime.Stable
import fm.here.core.data.BoardElementId
import fm.here.core.data.BoardId

sealed class BoardElementError {
    /**
     * Every case shares this, so callers can read the board without matching the case.
     */
    abstract val boardId: BoardId

    @Stable
    data class DoesNotExist(override val boardId: BoardId, val elementId: BoardElementId?) : BoardElementError()

    @Stable
    data class Unexpected(override val boardId: BoardId, val elementId: BoardElementId?) : BoardElementError()

    @Stable
    data class NoPermission(override val boardId: BoardId, val elementId: BoardElementId?) : BoardElementError()
}
