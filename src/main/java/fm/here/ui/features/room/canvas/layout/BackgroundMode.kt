/*
 * Loads the room's background image by URL with Coil and draws it behind the room's background
 * color, choosing a BackgroundMode anew on every draw pass from the room settings and the current
 * viewport. Load and draw are linked only through the bitmap state: until it holds an image, the
 * None mode draws nothing and only the color shows. Fixed crops the image around its middle to the
 * screen's aspect ratio and stretches it over the canvas. ScrollingCentered places the image's
 * board rectangle through the viewport, and ScrollingTiled repeats it with a shader anchored at
 * the board origin.
 */
package fm.here.ui.features.room.canvas.layout

import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import fm.here.core.data.bp
import fm.here.core.features.room.data.Room
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.board.times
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

/**
 * Each subclass holds everything its own draw needs, so the composable only builds a mode and
 * calls draw with the mode as receiver.
 */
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
        // The stored values are layout positions carried as Bp, so multiplying by the density
        // scope turns them into pixels before they are rounded for drawImage.
        val px = dstOffset.x * this
        val py = dstOffset.y * this
        val pw = dstSize.width * this
        val ph = dstSize.height * this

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
     * The repeating shader makes drawPaint fill the whole clip with copies of the bitmap, so no
     * tile count or bounds are computed.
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

        // One bitmap pixel covers imageScale board units times the viewport scale in dp, so this
        // factor also applies the density to reach pixels.
        val flatScale = this@draw.density * scaleFactor
        // Scaling about the pivot and then translating by the pivot maps the local origin to the
        // pivot on screen (pivot + scale * local), so the tile grid starts at the board origin;
        // reversing the two steps would shift the tiles.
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

/**
 * The room's background: its color, and its image either fixed to the screen (cropped to fill it)
 * or on the board, where it scrolls and zooms with the viewport, centered on the board's origin or
 * tiled across it. The image is [Room.backgroundWidth] board units wide, or its own pixel width.
 */
@Composable
internal fun RoomBackground(
  room: Room?,
  viewport: BoardViewportState,
  modifier: Modifier = Modifier,
) {
  val context = LocalContext.current
  val url = room?.backgroundUrl
  // Keying on the URL resets the bitmap to null when the URL changes, so the previous room's image
  // is not drawn while the new one loads.
  var bitmap by remember(url) { mutableStateOf<ImageBitmap?>(null) }
  LaunchedEffect(url) {
    if (url == null) return@LaunchedEffect
    // allowHardware(false) asks Coil for a software bitmap rather than a hardware one.
    val request = ImageRequest.Builder(context).data(url.stringValue).allowHardware(false).build()
    // An error result, or a drawable that is not a BitmapDrawable, leaves the bitmap null, and the
    // None mode is drawn.
    val drawable = (context.imageLoader.execute(request) as? SuccessResult)?.drawable
    bitmap = (drawable as? BitmapDrawable)?.bitmap?.asImageBitmap()
  }
  Canvas(modifier.background(room?.backgroundColor ?: ColorPalette.darkPurple)) {
    val image = bitmap
    val mode = when {
      room == null || image == null -> BackgroundMode.None
      room.backgroundScroll == Room.BackgroundScroll.FIXED -> {
        // Cropped around the middle to the screen's aspect ratio.
        val screenRatio = size.width / size.height
        val imageRatio = image.width.toFloat() / image.height
        val (cropWidth, cropHeight) = if (imageRatio > screenRatio) {
          (image.height * screenRatio).toInt() to image.height
        } else {
          image.width to (image.width / screenRatio).toInt()
        }
        val left = (image.width - cropWidth) / 2
        val top = (image.height - cropHeight) / 2
        BackgroundMode.Fixed(
          image,
          IntRect(left, top, left + cropWidth, top + cropHeight),
          DpSize(size.width.toDp(), size.height.toDp()),
        )
      }
      else -> {
        // Example: an image 800 pixels wide with a backgroundWidth of 400 gives imageScale 0.5; at
        // 600 pixels high it covers 300 board units, and its top-left sits at board (-200, -150).
        // Without a backgroundWidth, one image pixel is one board unit.
        val boardWidth = room.backgroundWidth?.value ?: image.width.toFloat()
        val imageScale = boardWidth / image.width
        val origin = viewport.toLayout(BpOffset.Zero)
        if (room.backgroundLayout == Room.BackgroundLayout.TILED) {
          BackgroundMode.ScrollingTiled(image, BpOffset(origin.x.value.bp, origin.y.value.bp), viewport.scale * imageScale)
        } else {
          val boardHeight = image.height * imageScale
          val topLeft = viewport.toLayout(BpOffset((-boardWidth / 2).bp, (-boardHeight / 2).bp))
          BackgroundMode.ScrollingCentered(
            image,
            BpOffset(topLeft.x.value.bp, topLeft.y.value.bp),
            BpSize((boardWidth * viewport.scale).bp, (boardHeight * viewport.scale).bp),
          )
        }
      }
    }
    // draw is a member extension on DrawScope, so it can only be called with the mode brought into
    // scope as a receiver.
    with(mode) { draw() }
  }
}
