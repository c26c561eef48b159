package fm.here.design.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Needs a fixed incoming width, since every span is sized from it.
 */
fun Modifier.multispanAspectRatio(aspectRatio: Float, minWidth: Dp, spacing: Dp) = layout { measurable, constraints ->
    check(constraints.hasFixedWidth)

    /* Fill the parent's max width with the maximum possible span by approximation */
    val maxW = constraints.maxWidth
    val pxMaxW = maxW.toDp()
    // Counts how many minWidth spans plus gaps fit, never fewer than one. For example, 360dp,
    // 100dp and 8dp give 3.
    val fillSpanCount = floor(pxMaxW / (minWidth + spacing)).roundToInt().coerceAtLeast(1) // at least one span
    // Width per span after the gaps: (360 - 16) / 3 ≈ 114.7dp.
    val fillSpanWidth = (pxMaxW - (spacing * (fillSpanCount - 1))) / fillSpanCount

    val adjustedHeight = ((fillSpanWidth / aspectRatio)) //spanHeight

    /* all spans share the same adjusted height */
    val p = measurable.measure(
        Constraints.fixed(
            width = maxW,
            height = adjustedHeight.roundToPx()
        )
    )

    layout(p.width, p.height) {
        p.place(0, 0)
    }
}
