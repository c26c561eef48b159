/*
 * Provides a callback over board element ids that ignores its argument, for places that need one
 * but no action.
 */
package fm.here.ui.features.room

import fm.here.core.data.BoardElementId

private object ElementIdNoOp : (BoardElementId) -> Unit {

    // Intentionally does nothing.
    override fun invoke(p1: BoardElementId) {
    }
}
