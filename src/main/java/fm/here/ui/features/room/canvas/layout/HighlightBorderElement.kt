package fm.here.ui.features.room.canvas.layout

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

import fm.here.core.data.Bp

/**
 * As a data class, equality compares shape and the toBoard lambda, so a new lambda instance causes
 * update.
 */
private data class HighlightBorderElement(
  val shape: Shape,
  val toBoard: (Dp) -> Bp
) : ModifierNodeElement<HighlightBorderNode>() {
  override fun create(): HighlightBorderNode {
    return HighlightBorderNode(
      shape = shape,
      toBoard = toBoard
    )
  }

  /**
   * Reuses the existing node by overwriting its fields.
   */
  override fun update(node: HighlightBorderNode) {
    node.shape = shape
    node.toBoard = toBoard
  }

  override fun InspectorInfo.inspectableProperties() {
    name = "highlightBorder"
  }
}
