/*
 * Moves one element state to an origin, always animated.
 */
package fm.here.ui.features.board.state

import fm.here.core.data.BpOffset

private suspend inline fun moveElementTo(elementState: BoardElementState<*>, origin: BpOffset) =
    elementState.moveTo(origin, true)
