/*
 * Maps an element state to the id of the element it currently holds.
 */
package fm.here.ui.features.board.state

import fm.here.core.data.BoardElementId

private object ElementIdSelector : (BoardElementState<*>) -> BoardElementId {
    override fun invoke(state: BoardElementState<*>): BoardElementId = state.element.id
}
