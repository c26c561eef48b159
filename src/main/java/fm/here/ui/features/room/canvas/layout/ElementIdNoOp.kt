/*
 * Provides two equivalent do-nothing callbacks for element ids, one as a singleton object and one
 * as a lambda value.
 */
package fm.here.ui.features.room.canvas.layout

import fm.here.core.data.BoardElementId

internal object ElementIdNoOp : (BoardElementId) -> Unit {
  override fun invoke(id: BoardElementId) = Unit
}

internal val elementIdNoOp: (BoardElementId) -> Unit = {}
