/*
 * Contract for tool state generic over tool type: nullable selection, gesture need, pointer input
 * and gesture end.
 */
package fm.here.ui.features.board.state

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density

interface BoardToolsState<T> {
  val selectedTool: T?
  val toolRequiresGestures: Boolean
  /**
   * Accepts null, matching the nullable selectedTool.
   */
  fun selectTool(tool: T?)
  fun onToolGesture(event: PointerInputChange, density: Density)
  fun onToolGestureEnd()
}
