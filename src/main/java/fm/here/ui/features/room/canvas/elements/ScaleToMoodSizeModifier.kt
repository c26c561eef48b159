/*
 * Lays out a single child as a fixed 160.dp square, centers it in the slot and scales its drawing
 * layer so the square matches the slot's shorter side.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Measures the content at a fixed 160.dp size and scales it to fit the fixed incoming constraints.
 */
internal data object ScaleToMoodSizeModifier : LayoutModifier {
    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        // Fails with IllegalStateException unless both dimensions are fixed, because the max sizes
        // are used as the final size.
        check(constraints.hasFixedWidth && constraints.hasFixedHeight)
        // The shorter side sets the scale so the square fits both ways; a 120.dp by 200.dp slot
        // gives 120.dp and a scale of 0.75.
        val currentSize = minOf(
            constraints.maxWidth,
            constraints.maxHeight,
        ).toDp()
        val targetSize = 160.dp
        val scale = currentSize / targetSize
        val contentSizePx = 160.dp.roundToPx()
        val placeable = measurable.measure(Constraints.fixed(contentSizePx, contentSizePx))
        return layout(constraints.maxWidth, constraints.maxHeight) {
            // Centering gives a negative offset when the slot is under 160.dp; the layer scales
            // about its center, so the content stays centered.
            placeable.placeWithLayer(
                Alignment.Center.align(
                    size = IntSize(contentSizePx, contentSizePx),
                    space = IntSize(constraints.maxWidth, constraints.maxHeight),
                    layoutDirection = layoutDirection,
                ),
            ) {
                scaleX = scale
                scaleY = scale
            }
        }
    }
}
