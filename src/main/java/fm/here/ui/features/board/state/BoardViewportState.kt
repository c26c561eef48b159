package fm.here.ui.features.board.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.data.minus
import fm.here.ui.features.board.BpRect
import fm.here.ui.features.board.center
import fm.here.ui.features.board.height
import fm.here.ui.features.board.width

/**
 * The part of a board that is on screen. [bounds] is the visible board rectangle, null until the
 * viewport has been measured; [scale] is how many dp one board unit takes on screen.
 */
@Stable
interface BoardViewportState {
    val bounds: BpRect?
    val scale: Float

    /** Called by the layout with the size it has to show the board in. */
    fun onLayoutSize(size: DpSize)

    suspend fun centerOn(bounds: BpRect)

    fun toBoard(length: Dp): Bp = (length.value / scale).bp

    fun toBoardDelta(offset: DpOffset): BpOffset = BpOffset(toBoard(offset.x), toBoard(offset.y))

    fun toLayoutDelta(offset: BpOffset): DpOffset = DpOffset((offset.x.value * scale).dp, (offset.y.value * scale).dp)

    /** The screen position of a board point; the board's origin shows at zero until measured. */
    fun toLayout(offset: BpOffset): DpOffset {
        val bounds = bounds ?: return toLayoutDelta(offset)
        return toLayoutDelta(BpOffset(offset.x - bounds.left, offset.y - bounds.top))
    }

    fun toLayout(rect: BpRect): DpRect {
        val topLeft = toLayout(BpOffset(rect.left, rect.top))
        val bottomRight = toLayout(BpOffset(rect.right, rect.bottom))
        return DpRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)
    }

    companion object {
        /**
         * Content larger than half of the visible board is scaled down to that, keeping its aspect
         * ratio, and the result is centered on the visible board.
         */
        fun computeBoundsForNewElement(contentSize: BpSize, boardCanvasSize: BpRect): BpRect {
            val maxWidth = boardCanvasSize.width.value / 2
            val maxHeight = boardCanvasSize.height.value / 2
            val factor = minOf(1f, maxWidth / contentSize.width.value, maxHeight / contentSize.height.value)
                .takeIf { it.isFinite() && it > 0f } ?: 1f
            val size = BpSize((contentSize.width.value * factor).bp, (contentSize.height.value * factor).bp)
            val center = boardCanvasSize.center
            return BpRect(
                BpOffset((center.x.value - size.width.value / 2).bp, (center.y.value - size.height.value / 2).bp),
                size,
            )
        }

        /** Scales content laid out in board units (1 bp = 1 dp) to the viewport's zoom. */
        fun Modifier.scaleToScreen(
            viewport: BoardViewportState,
            origin: TransformOrigin = TransformOrigin(0f, 0f),
        ): Modifier = graphicsLayer {
            transformOrigin = origin
            scaleX = viewport.scale
            scaleY = viewport.scale
        }
    }
}

/**
 * A viewport that shows the board from its origin at a fixed scale; [bounds] follows the size it
 * is laid out in. Used where the board doesn't move, such as cards and previews.
 */
class PreviewViewportState(
    override val scale: Float = 1f,
) : BoardViewportState {
    override var bounds: BpRect? by mutableStateOf(null)
        private set

    override fun onLayoutSize(size: DpSize) {
        bounds = BpRect(0.bp, 0.bp, (size.width.value / scale).bp, (size.height.value / scale).bp)
    }

    override suspend fun centerOn(bounds: BpRect) = Unit
}

@Composable
fun rememberBoardViewportState(): BoardViewportState = remember { PreviewViewportState() }
