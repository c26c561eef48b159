package fm.here.ui.features.room.canvas.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect

import fm.here.core.data.BpOffset
import fm.here.core.data.BpSize
import fm.here.uibase.data.PxDensity
import fm.here.uibase.util.roundToInt

private sealed class BackgroundMode(
  val isScrolling: Boolean
) {

  data object None : BackgroundMode(isScrolling = false) {
    override fun DrawScope.draw() {}
  }

  data class ScrollingCentered(
    private val bitmap: ImageBitmap,
    private val dstOffset: BpOffset,
    private val dstSize: BpSize
  ) : BackgroundMode(isScrolling = true) {
    override fun DrawScope.draw() {
      with(PxDensity(this@draw.density)) {
        val px = dstOffset.x * this
        val py = dstOffset.y * this
        val pw = dstSize.width * this
        val ph = dstSize.height * this

        // drawImage takes integer offset and size, so the pixel values are rounded.
        this@draw.drawImage(
          image = bitmap,
          dstOffset = Offset(px, py).roundToInt(),
          dstSize = Size(pw, ph).roundToInt()
        )
      }
    }
  }

  data class ScrollingTiled(
    private val bitmap: ImageBitmap,
    private val dstOffset: BpOffset,
    private val scaleFactor: Float
  ) : BackgroundMode(isScrolling = true) {

    /**
     * Built once per instance and left out of equals. The Repeated shader lets drawPaint fill the
     * whole clip.
     */
    private val paint = Paint().apply {
      shader = ImageShader(
        image = bitmap,
        tileModeX = TileMode.Repeated,
        tileModeY = TileMode.Repeated
      )
    }.asFrameworkPaint()

    override fun DrawScope.draw() {
      with(PxDensity(this@draw.density)) {
        val pivot = Offset(
          x = dstOffset.x * this,
          y = dstOffset.y * this
        )

        val flatScale = this@draw.density * scaleFactor
        // Scaling about pivot and then translating by pivot puts the shader origin at pivot, so
        // point p lands at pivot + flatScale·p. With density 2 and scaleFactor 1.5, a 100 px tile
        // repeats every 300 px from pivot.
        this@draw.withTransform({
          scale(scaleX = flatScale, scaleY = flatScale, pivot = pivot)
          translate(pivot.x, pivot.y)
        }) {
          drawIntoCanvas { canvas ->
            canvas.nativeCanvas.drawPaint(paint)
          }
        }
      }
    }
  }

  data class Fixed(
    private val bitmap: ImageBitmap,
    private val srcRect: IntRect,
    private val dstSize: DpSize
  ) : BackgroundMode(isScrolling = false) {
    override fun DrawScope.draw() {
      // Draws only the srcRect crop, stretched to dstSize at the top-left corner.
      drawImage(
        image = bitmap,
        srcOffset = srcRect.topLeft,
        srcSize = srcRect.size,
        dstOffset = IntOffset.Zero,
        dstSize = dstSize.toSize().roundToInt()
      )
    }
  }

  abstract fun DrawScope.draw()
}
