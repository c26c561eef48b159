/*
 * Orders element states by their current element's zIndex, lowest first.
 */
package fm.here.ui.features.board.state

private class ZIndexComparator : Comparator<BoardElementState<*>> {
    override fun compare(a: BoardElementState<*>, b: BoardElementState<*>): Int {
        return a.element.zIndex.compareTo(b.element.zIndex)
    }
}
