/*
 * Hands a new element version to its state for display.
 */
package fm.here.ui.features.board.state

import fm.here.core.features.board.data.BoardElement

private suspend inline fun updateElementState(
    elementState: BoardElementState<*>,
    element: BoardElement,
) = elementState.updateElement(element)
