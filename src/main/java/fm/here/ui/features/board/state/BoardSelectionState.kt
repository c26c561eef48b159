/*
 * Tracks which board element is selected or highlighted, and turns taps and long presses into mode
 * changes and outgoing events. The mode lives in a MutableState that rememberBoardSelectionState
 * keeps with rememberRetained, and that function also drops a Select mode once its element id
 * leaves elementsState.allElementIds. A tap on a locked element sends OnLockedOut and clears the
 * mode, while unlocked taps focus or highlight. A long press selects any transformable element.
 * isOwnerOrHost is written on every composition before the state is returned.
 */
package fm.here.ui.features.board.state

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.DpOffset
import com.slack.circuit.retained.rememberRetained
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElement.Artboard
import fm.here.core.features.board.data.BoardElement.Camera
import fm.here.core.features.board.data.BoardElement.ClipType.BACKGROUND_REMOVAL
import fm.here.core.features.board.data.BoardElement.MediaPlayer
import fm.here.core.features.board.data.BoardElement.Screenshare
import fm.here.core.features.board.data.isInteractable
import fm.here.core.features.board.data.isTransformable
import fm.here.ui.features.board.state.BoardSelectionState.Mode
import kotlinx.parcelize.Parcelize

class BoardSelectionState(
  retainedMode: MutableState<Mode>,
  private val isFocusable: (BoardElement) -> Boolean,
  private val isHighlightable: (BoardElement) -> Boolean,
  private val send: (event: BoardSelectionEvent) -> Unit,
) {
  sealed interface Mode : Parcelable {

    @Parcelize data object None : Mode

    @Parcelize data class Select(val elementId: BoardElementId) : Mode

    @Parcelize data class Highlight(val elementId: BoardElementId) : Mode
  }

  /**
   * This delegates to the retained MutableState, so the cleanup effect in
   * rememberBoardSelectionState and this class see and change the same value.
   */
  var mode by retainedMode
    private set

  val selectedElementId by derivedStateOf { (mode as? Mode.Select)?.elementId }
  /**
   * This feeds the lock checks in onTap and onLongPress, and rememberBoardSelectionState
   * overwrites it on each composition.
   */
  var isOwnerOrHost by mutableStateOf(false)

  fun isSelected(elementId: BoardElementId): Boolean {
    return (mode as? Mode.Select)?.elementId == elementId
  }

  fun isHighlighted(elementId: BoardElementId): Boolean {
    return (mode as? Mode.Highlight)?.elementId == elementId
  }

  fun reset() {
    mode = Mode.None
  }

  fun onTap(element: BoardElement, position: DpOffset) {
    when {
      // If either check fails, the element counts as locked. The touch point goes out with the
      // event, and any selection or highlight is dropped.
      !isTransformable(element, isOwnerOrHost) || !isInteractable(element, isOwnerOrHost) -> {
        send(BoardSelectionEvent.OnLockedOut(touchedAt = position))
        reset()
      }

      isHighlightable(element) || isFocusable(element) -> {
        highlightOrFocus(element)
      }

      else -> {
        // A tap on an unlocked element that is neither focusable nor highlightable clears the
        // selection.
        reset()
      }
    }
  }

  fun onLongPress(element: BoardElement, position: DpOffset) {
    when {
      // A long press checks only transformability, so a transformable but non-interactable element
      // can still be selected.
      !isTransformable(element, isOwnerOrHost) -> {
        send(BoardSelectionEvent.OnLockedOut(touchedAt = position))
        reset()
      }

      else -> {
        select(element.id)
      }
    }
  }

  private fun highlightOrFocus(element: BoardElement) {
    when {
      // Focus wins when both predicates hold. Focusing only sends an event and leaves mode as it
      // was.
      isFocusable(element) -> focus(element.id)
      isHighlightable(element) -> highlight(element.id)
    }
  }

  private fun highlight(elementId: BoardElementId) {
    mode = Mode.Highlight(elementId)
  }

  private fun focus(elementId: BoardElementId) {
    send(BoardSelectionEvent.OnElementFocused(elementId))
  }

  private fun select(elementId: BoardElementId) {
    // Selecting the same element again does nothing, so OnElementSelected is sent once per change.
    // A new selection replaces any highlight.
    if ((mode as? Mode.Select)?.elementId != elementId) {
      mode = Mode.Select(elementId)
      send(BoardSelectionEvent.OnElementSelected)
    }
  }
}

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
          // A camera is highlightable only if it is the local user's own camera, its video is on
          // and its clip type is not BACKGROUND_REMOVAL.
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
  val retainedMode = rememberRetained { mutableStateOf<BoardSelectionState.Mode>(Mode.None) }
  // Drop the selection once the selected element is no longer on the board.
  LaunchedEffect(elementsState) {
    // The effect restarts when elementsState changes, and the flow emits each time the id set
    // changes. Only Select is cleared here, so a Highlight on a removed element stays.
    snapshotFlow { elementsState.allElementIds }.collect { ids ->
      val mode = retainedMode.value
      if (mode is Mode.Select) {
        if (!ids.contains(mode.elementId)) {
          retainedMode.value = Mode.None
        }
      }
    }
  }
  // A change to any lambda's identity builds a new state, which still shares retainedMode, so the
  // mode carries over.
  val state = remember(isFocusable, isHighlightable, send) {
    BoardSelectionState(retainedMode, isFocusable, isHighlightable, send)
  }
  state.isOwnerOrHost = isOwnerOrHost
  return state
}
