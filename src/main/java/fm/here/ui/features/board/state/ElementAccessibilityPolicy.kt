package fm.here.ui.features.board.state

import fm.here.core.data.BoardElementId

/**
 * How an element may be reached on the board besides being touched itself.
 */
sealed interface ElementAccessibilityPolicy {
  /**
   * The element is pinned to the element [parentId]: it moves and scales along with it.
   */
  data class Pinned(val parentId: BoardElementId) : ElementAccessibilityPolicy
}
