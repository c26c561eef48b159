/*
 * Adapts a two-argument callback into a repository write: each call launches a coroutine in the
 * given scope that saves media player data for one element in the presenter's room.
 */
package fm.here.ui.features.room

import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.RoomMediaPlayerUpdatableData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MediaPlayerUpdateLauncher(
    private val scope: CoroutineScope,
    private val presenter: RoomPresenter
) : (RoomMediaPlayerUpdatableData, BoardElementId) -> Unit {

    override fun invoke(
        data: RoomMediaPlayerUpdatableData,
        elementId: BoardElementId
    ) {
        // The call returns at once; the write runs later in the scope and is cancelled with that
        // scope.
        scope.launch {
            presenter.boardElementRepository.updateMediaPlayerState(
                boardId = presenter.screen.roomId,
                elementId = elementId,
                roomMediaPlayerUpdatableData = data
            )
        }
    }
}
