/*
 * Signals from board selection: an element got selected, an element got focused, or a locked
 * element was touched.
 */
package fm.here.ui.features.board.state

import androidx.compose.ui.unit.DpOffset

import fm.here.core.data.BoardElementId

sealed interface BoardSelectionEvent {
  data object OnElementSelected : BoardSelectionEvent

  data class OnElementFocused(val elementId: BoardElementId) : BoardSelectionEvent

  data class OnLockedOut(val touchedAt: DpOffset) : BoardSelectionEvent
}
