/*
 * Lays out a row in which children tagged through SquishableRowScope are always measured, and
 * untagged children are kept only while they fit the remaining width. getPlaceables reads each
 * child's tag from its parent data. It measures tagged children first, then measures untagged ones
 * in order and stops at the first that overflows.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

@Composable
public fun SquishableRow(
  modifier: Modifier = Modifier,
  reverseLayout: Boolean = false,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  horizontalArrangement: Arrangement.Horizontal =
    if (!reverseLayout) Arrangement.Start else Arrangement.End,
  content: @Composable SquishableRowScope.() -> Unit
) {
  Layout(
    content = { SquishableRowScope.content() },
    measurePolicy =
      RollingRowPolicy(
        verticalAlignment = verticalAlignment,
        horizontalArrangement = horizontalArrangement,
        reverseLayout = reverseLayout
      ),
    modifier = modifier
  )
}

/**
 * Null when no scope modifier was applied, which marks the child as rolling.
 */
internal val IntrinsicMeasurable.stickDirection: StickDirection?
  get() = (parentData as? SquishableRowParentData)?.direction

internal fun getPlaceables(
  measurables: List<Measurable>,
  constraints: Constraints,
  spacingPx: Int
): List<Placeable> {
  // Children may be narrower or shorter than the row's minimum.
  val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
  val stickToStartMeasurables = measurables.filter { it.stickDirection == StickDirection.Start }
  val stickToEndMeasurables = measurables.filter { it.stickDirection == StickDirection.End }
  val roll = measurables.filter { it.stickDirection == null }

  val startPlaceables = stickToStartMeasurables.map { it.measure(looseConstraints) }
  val endPlaceables = stickToEndMeasurables.map { it.measure(looseConstraints) }
  val rollingPlaceables = mutableListOf<Placeable>()
  // The extra spacing here balances counting a trailing gap after every item. With spacing 8 and
  // max 100, a 40-wide start item gives currentWidth 48, and 48 + 8 + w <= 108 allows w up to 52,
  // which exactly fills 40 + 8 + 52.
  val maxWidth = constraints.maxWidth + spacingPx
  var currentWidth = startPlaceables.sumOf { it.width + spacingPx } +
    endPlaceables.sumOf { it.width + spacingPx }
  // Unpinned items are added in order until the first one that no longer fits.
  for (measurable in roll) {
    // The min intrinsic width rules an item out before measuring it, and the measured width is
    // checked again because it can be wider.
    val itemIntrinsicWidth = measurable.minIntrinsicWidth(constraints.maxHeight)
    if (currentWidth + spacingPx + itemIntrinsicWidth <= maxWidth) {
      val placeable = measurable.measure(looseConstraints)
      if (currentWidth + spacingPx + placeable.width <= maxWidth) {
        rollingPlaceables += placeable
        currentWidth += placeable.width + spacingPx
      } else break
    } else break
  }

  // Untagged items from the first overflow onward are left out entirely.
  return startPlaceables + rollingPlaceables + endPlaceables
}

/**
 * Sums sizes with spacing only between them: [10, 20, 30] with spacing 4 gives 68, and an empty
 * list gives 0.
 */
internal fun List<Int>.join(spacing: Int): Int =
  if (isEmpty()) {
    0
  } else {
    fold(0) { acc, i -> acc + i + spacing } - spacing
  }
