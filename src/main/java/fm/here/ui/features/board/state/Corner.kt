/*
 * Enumerates four corner positions: top or bottom, left or right.
 */
package fm.here.ui.features.board.state

enum class Corner {
  TopLeft,
  TopRight,
  BottomLeft,
  BottomRight,
}
