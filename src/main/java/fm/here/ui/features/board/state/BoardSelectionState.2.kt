package fm.here.ui.features.board.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.retained.rememberRetained
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElement.Artboard
import fm.here.core.features.board.data.BoardElement.Camera
import fm.here.core.features.board.data.BoardElement.ClipType.BACKGROUND_REMOVAL
import fm.here.core.features.board.data.BoardElement.MediaPlayer
import fm.here.core.features.board.data.BoardElement.Screenshare
import fm.here.ui.features.board.state.BoardSelectionState.Mode

@Composable
fun rememberBoardSelectionState(
  elementsState: fm.here.ui.features.board.state.BoardElementsState,
  isOwnerOrHost: Boolean,
  isFocusable: (BoardElement) -> Boolean = remember { { it is Artboard } },
  isHighlightable: (BoardElement) -> Boolean = remember(elementsState) {
    { element ->
      when (element) {
        is MediaPlayer -> true
        is Camera -> {
          // A camera highlights only when it is the own camera element, has video on and isn't
          // clipped with background removal.
          val ownCameraState = elementsState.ownCameraElementState?.element
          ownCameraState?.id == element.id && element.isVideoOn &&
            element.clipType != BACKGROUND_REMOVAL
        }
        is Screenshare -> true
        else -> false
      }
    }
  },
  send: (BoardSelectionEvent) -> Unit,
): BoardSelectionState {
  // Retained so the mode survives even when the state object below is rebuilt.
  val retainedMode = rememberRetained { mutableStateOf<BoardSelectionState.Mode>(Mode.None) }
  // Drop the selection once the selected element is no longer on the board.
  LaunchedEffect(elementsState) {
    snapshotFlow { elementsState.allElementIds }.collect { ids ->
      val mode = retainedMode.value
      if (mode is Mode.Select) {
        if (!ids.contains(mode.elementId)) {
          retainedMode.value = Mode.None
        }
      }
    }
  }
  // Rebuilt whenever a lambda changes, so callers should pass stable lambdas; the retained mode
  // carries over.
  val state = remember(isFocusable, isHighlightable, send) {
    BoardSelectionState(retainedMode, isFocusable, isHighlightable, send)
  }
  // Set on every composition so the role stays current without rebuilding the state.
  state.ownerOrHost = isOwnerOrHost
  return state
}
