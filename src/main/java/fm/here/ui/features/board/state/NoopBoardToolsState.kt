/*
 * Implements the board tools contract with no selection, no gesture requirement, and every call
 * ignored.
 */
package fm.here.ui.features.board.state

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density

/**
 * A no-op [BoardToolsState].
 */
internal class NoopBoardToolsState<T> : BoardToolsState<T> {
  /**
   * Stays null even after selectTool, because selections are discarded.
   */
  override val selectedTool: T?
    get() = null
  override val toolRequiresGestures: Boolean
    get() = false

  override fun onToolGesture(event: PointerInputChange, density: Density) = Unit

  override fun onToolGestureEnd() {}

  override fun selectTool(tool: T?) = Unit
}
