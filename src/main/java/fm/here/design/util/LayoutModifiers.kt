package fm.here.design.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.biasedOffset(
    vertical: Float = 0f,
    horizontal: Float = 0f,
): Modifier = this then BiasedOffsetModifier(vertical, horizontal)


/**
 * Float this composable above a previous inline siblings
 * top edge and ignore layout constraints.
 * Useful when you wish a composable to break the flow of the content
 * but want it to be anchored just above a previous composable.
 */
@Suppress("ModifierFactoryExtensionFunction")
fun Modifier.floatAbove(
    padding: Dp = 0.dp,
) = layout { measurable, constraints ->
    val p = measurable.measure(constraints)
    // Reports the child's own size, so siblings lay out as if it sat in place and only the drawn
    // position moves.
    layout(p.width, p.height) {
        // Shifts up by its full height plus padding. For example, a 40px child with 8px padding is
        // placed at y = -48.
        val offset = -(p.measuredHeight + padding.roundToPx())
        p.placeRelative(0, offset)
    }
}

/**
 * Float this layout below a previous siblings bottom
 * edge and ignore layout constraints.
 * Useful when you wish a composable to break the flow of the content
 * but want it to be anchored just below a previous composable.
 */
@Suppress("ModifierFactoryExtensionFunction")
fun Modifier.floatBelow(
    padding: Dp = 0.dp
) = layout { measurable, constraints ->
    val p = measurable.measure(constraints)
    layout(p.width, p.height) {
        p.placeRelative(0, p.measuredHeight + padding.roundToPx())
    }
}
