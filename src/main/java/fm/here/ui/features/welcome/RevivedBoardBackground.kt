package fm.here.ui.features.welcome

import fm.here.core.data.toCore
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.core.net.toUri
import fm.here.api.features.room.service.LocalRoomBackground
import fm.here.design.media.MediaSource
import fm.here.design.media.rememberImageBitmapAsState
import fm.here.design.theme.ColorPalette
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The revived board's surface backdrop — the image at the room's
 * [LocalRoomBackground.url], resolved by [rememberImageBitmapAsState].
 *
 * [pan], [fit] and [zoom] are the board-to-view transform; a `scroll`
 * background is drawn at `width` board units around [bounds]'s center,
 * `tiled` repeating over the whole canvas. Otherwise the image is
 * center-cropped to the canvas.
 */
@Composable
fun RevivedBoardBackground(
    background: LocalRoomBackground?,
    bounds: Rect,
    fit: Float,
    zoom: Float,
    pan: Offset,
    modifier: Modifier = Modifier,
) {
    // Keying on the URL drops the previous bitmap state, so a changed background never shows the
    // old image while the new one loads.
    key(background?.url) {
        val bitmap by rememberImageBitmapAsState(
            background?.url?.let {
                MediaSource.Remote(it.toUri(), MediaSource.AssetType.RoomAsset)
            },
        )
        val tile = remember(bitmap) {
            bitmap?.let {
                Paint().apply { shader = ImageShader(it, TileMode.Repeated, TileMode.Repeated) }
            }
        }
        val container = background?.color?.toCore()
            ?: ColorPalette.faintPurple
        Canvas(modifier = modifier.background(container)) {
            // Until the bitmap resolves, only the container color shows.
            val image = bitmap ?: return@Canvas
            // A zero height would make the crop aspect below divide by zero, and nothing is
            // visible anyway.
            if (size.width <= 0f || size.height <= 0f) return@Canvas

            if (background != null && background.scroll) {
                // Pixels per board unit; density 2, fit 0.5, zoom 1.5 gives 1.5.
                val scale = density * fit * zoom
                // With zero pan, the center of `bounds` lands at the view center.
                val origin = Offset(size.width / 2f, size.height / 2f) + pan - bounds.center * scale
                // The image spans `width` board units, centered horizontally
                // on the board origin.
                val canvasScale = background.width.toFloat() / image.width
                translate(origin.x, origin.y) {
                    withTransform({ scale(scale, scale, pivot = Offset.Zero) }) {
                        // Shifts left by half the image width so the image is centered on board x
                        // = 0; its top stays at board y = 0.
                        translate((-background.width / 2).toFloat(), 0f) {
                            withTransform({ scale(canvasScale, canvasScale, pivot = Offset.Zero) }) {
                                // The `!!` holds because `tile` is remembered from the same
                                // bitmap, which is non-null past the early return above.
                                if (background.tiled) {
                                    // The repeating shader fills the whole canvas.
                                    drawIntoCanvas { composeCanvas ->
                                        composeCanvas.nativeCanvas.drawPaint(
                                            tile!!.asFrameworkPaint(),
                                        )
                                    }
                                } else {
                                    drawImage(image)
                                }
                            }
                        }
                    }
                }
                // Keeps the center-crop draw below from also running.
                return@Canvas
            }

            val (srcOffset, srcSize) = boardBackgroundCrop(
                IntSize(image.width, image.height),
                size.width / size.height,
            )
            drawImage(
                image = image,
                srcOffset = srcOffset,
                srcSize = srcSize,
                dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
            )
        }
    }
}

/**
 * The source window of a `contentScale = Crop` draw, in source pixels: the
 * largest [aspect]-shaped (canvas aspect) region of the [image]-sized source,
 * centered. Each side is at least one pixel.
 */
fun boardBackgroundCrop(image: IntSize, aspect: Float): Pair<IntOffset, IntSize> {
    // Image 1000×500 at aspect 1.0 gives a 500×500 window at offset (250, 0).
    val width = min(image.width, (image.height * aspect).roundToInt()).coerceAtLeast(1)
    val height = min(image.height, (image.width / aspect).roundToInt()).coerceAtLeast(1)
    return IntOffset((image.width - width) / 2, (image.height - height) / 2) to
        IntSize(width, height)
}
