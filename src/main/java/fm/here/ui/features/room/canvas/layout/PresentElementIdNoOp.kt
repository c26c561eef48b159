/*
 * Defines a singleton callback that accepts an element id and ignores it.
 */
package fm.here.ui.features.room.canvas.layout

import fm.here.core.data.BoardElementId

internal object PresentElementIdNoOp : (BoardElementId) -> Unit {
  override fun invoke(id: BoardElementId) = Unit
}
