package fm.here.ui.features.board.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.slack.circuit.retained.rememberRetained

import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.BoardLimits

import kotlinx.collections.immutable.PersistentList

@Composable
internal fun rememberBoardElementsState(
    elements: PersistentList<BoardElement>,
    limits: BoardLimits,
    showUnknownItems: Boolean,
    userId: UserId,
    send: (event: BoardElementsState.Event) -> Unit,
): BoardElementsState {
    val coroutineScope = rememberCoroutineScope()
    // Retained so element states and pins survive configuration changes and this function leaving
    // composition; a plain remember would lose them.
    val elementStates = rememberRetained {
        mutableStateMapOf<BoardElementId, BoardElementState<BoardElement>>()
    }
    val pinnedElements = rememberRetained {
        mutableStateMapOf<BoardElementId, ElementAccessibilityPolicy.Pinned>()
    }

    // Keyless remember: limits, userId and send are captured once, so later values passed in are
    // ignored.
    val state = remember {
        BoardElementsState(
            scope = coroutineScope,
            states = elementStates,
            pinnedElements = pinnedElements,
            limits = limits,
            userId = userId,
            send = send,
        )
    }

    // Runs on every recomposition, so the state always sees the latest elements and visibility
    // flag.
    state.update(elements = elements, showUnknownItems = showUnknownItems)

    return state
}
