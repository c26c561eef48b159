/*
 * Flips an element's mirrored flag: it reads the current value from the shared element list and
 * writes the inverse to the repository.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State
import fm.here.core.features.board.data.BoardElement
import kotlinx.collections.immutable.PersistentList

suspend fun mirrorEffect(presenter: RoomPresenter, event: Room.Event, elements: State<PersistentList<BoardElement>>) {
    val targetElement = elements.value.firstOrNull {
        it.id == (event as Room.Event.Mirror).elementId
    }
    // An id missing from the list counts as not mirrored, so the write sets true.
    val currentIsMirrored = targetElement?.isMirrored ?: false
    presenter.boardElementRepository.updateIsMirrored(
        elementId = (event as Room.Event.Mirror).elementId,
        isMirrored = !currentIsMirrored,
        boardId = presenter.screen.roomId,
    )

}
