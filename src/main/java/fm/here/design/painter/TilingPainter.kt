package fm.here.design.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import fm.here.uibase.util.toInt

private class TilingPainter(
    private val tile: Painter,
) : Painter() {
    override val intrinsicSize: Size
        get() = tile.intrinsicSize

    override fun DrawScope.onDraw() {
        // Unspecified is checked before isEmpty, and an empty tile returns here because the tile
        // counts below divide by the tile's width and height.
        if (tile.intrinsicSize == Size.Unspecified || tile.intrinsicSize.isEmpty()) return
        if (size.isEmpty()) return

        val tileSize = tile.intrinsicSize.toInt()
        val canvasSize = size.toInt()

        // compute how many tiles we need to fill the canvas
        // we'll clip to the exact canvas size, but we might need
        // an extra tile to fill leftover space as well
        val verticalTiles = (canvasSize.height / tileSize.height) + 1
        // For example, a 100px canvas with 30px tiles needs 100 / 30 + 1 = 4 tiles (120px), and
        // the clip trims the overflow.
        val horizontalTiles = (canvasSize.width / tileSize.width) + 1

        val cBottom = canvasSize.height.toFloat()
        val cRight = canvasSize.width.toFloat()

        // save the canvas and its size, clip to the canvas bounds,
        // and restore both once all tiles are drawn
        val preserveSize = drawContext.size
        drawContext.canvas.save()
        try {
            drawContext.transform.clipRect(0f, 0f, cRight, cBottom, ClipOp.Intersect)
            for (vertical in 0 until verticalTiles) {
                for (horizontal in 0 until horizontalTiles) {
                    val top = vertical * tileSize.height.toFloat()
                    val left = horizontal * tileSize.width.toFloat()
                    // Each translate is undone after its tile, so offsets are measured from the
                    // canvas origin instead of accumulating.
                    drawContext.transform.translate(left, top)
                    try {
                        with(tile) { draw(tile.intrinsicSize) }
                    } finally {
                        drawContext.transform.translate(-left, -top)
                    }
                }
            }
        } finally {
            // Restore the canvas state and size saved above
            drawContext.canvas.restore()
            drawContext.size = preserveSize
        }
    }
}

fun Painter.tiling(): Painter {
    return TilingPainter(this)
}
