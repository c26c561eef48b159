/*
 * Adds a modifier that draws a white outline in the given shape over the content, with a stroke
 * width recomputed on each draw by passing a fixed 2dp through toBoard. The element is a data
 * class, so Compose compares its shape and lambda across recompositions; a new lambda instance
 * counts as a change. On a change, update copies the values into the existing node, and the node's
 * setters call invalidateDraw so the next frame uses them.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

import fm.here.core.data.Bp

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

  override fun update(node: HighlightBorderNode) {
    node.shape = shape
    node.toBoard = toBoard
  }

  override fun InspectorInfo.inspectableProperties() {
    name = "highlightBorder"
  }
}

/**
 * Draws a border of the same width on screen at any zoom around content that the viewport scales:
 * [toBoard] turns the screen width into the content's board units.
 */
internal class HighlightBorderNode(
  shape: Shape,
  toBoard: (Dp) -> Bp,
) : Modifier.Node(), DrawModifierNode {
  var shape: Shape = shape
    set(value) {
      field = value
      // Without this call a node that is reused keeps drawing with the old shape until something
      // else redraws it.
      invalidateDraw()
    }

  var toBoard: (Dp) -> Bp = toBoard
    set(value) {
      field = value
      invalidateDraw()
    }

  override fun ContentDrawScope.draw() {
    // The content is drawn first so the outline lies on top of it.
    drawContent()
    // The board value's raw number is read as dp in this node's scaled coordinates. For example,
    // if toBoard gives 1 for 2dp, the stroke is 1.dp in pixels before the viewport's scale.
    val width = toBoard(BorderWidth).value.dp.toPx()
    drawOutline(
      outline = shape.createOutline(size, layoutDirection, this),
      color = ColorPalette.white,
      style = Stroke(width),
    )
  }

  private companion object {
    val BorderWidth = 2.dp
  }
}

internal fun Modifier.highlightBorder(shape: Shape, toBoard: (Dp) -> Bp): Modifier =
  this then HighlightBorderElement(shape = shape, toBoard = toBoard)
