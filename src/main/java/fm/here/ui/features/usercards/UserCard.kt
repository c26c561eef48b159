/*
 * Holds the UI state and events for showing one user card as a board. State bundles the card id,
 * an optional room, the element, selection and viewport states, an element scope factory and a
 * send callback; the only event is a tap on the card. EMPTY supplies a placeholder with no-op
 * callbacks.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.mutableStateOf

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.features.room.data.Room
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.board.state.PreviewViewportState
import fm.here.ui.features.room.canvas.elements.ElementScopeFactory

import kotlinx.coroutines.CoroutineScope

import kotlin.coroutines.EmptyCoroutineContext

object UserCard {
    @Immutable
    data class State(
        val id: BoardId,
        val room: Room?,
        val elements: BoardElementsState,
        val elementScopeFactory: ElementScopeFactory,
        val selection: BoardSelectionState,
        val viewport: BoardViewportState,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Built once in the companion, so every use of EMPTY shares the same mutable maps and
             * selection state. Its callbacks do nothing, the two selection predicates always
             * return false, and the selection mode starts at None.
             */
            val EMPTY =
                State(
                    id = BoardId.EMPTY,
                    room = null,
                    elements =
                        BoardElementsState(
                            scope = CoroutineScope(EmptyCoroutineContext),
                            states = mutableMapOf(),
                            pinnedElements = mutableMapOf(),
                            limits = BoardLimits.EMPTY,
                            userId = UserId.EMPTY,
                            send = {},
                        ),
                    elementScopeFactory = ElementScopeFactory.EMPTY,
                    selection =
                        BoardSelectionState(
                            mutableStateOf(BoardSelectionState.Mode.None),
                            { false },
                            { false },
                            {},
                        ),
                    viewport = PreviewViewportState(),
                    send = {},
                )
        }
    }

    sealed interface Event : CircuitUiEvent {
        /**
         * The only event defined for a card.
         */
        data object OnCardTap : Event
    }
}
