/*
 * Turns any Compose Shape into a Path by asking it for an Outline at the given size, layout
 * direction and density, then building a Path from whichever Outline variant comes back.
 */
package fm.here.design.util

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Converts this [Shape] to [Path] using [size], [layoutDirection] and [density]
 */
fun Shape.toPath(size: Size, layoutDirection: LayoutDirection, density: Density): Path {
  // Rectangle and Rounded outlines each get a new Path, while Generic returns the outline's own
  // path as is.
  return when (val composeOutline = createOutline(size, layoutDirection, density)) {
    is Outline.Rectangle -> Path().apply { addRect(composeOutline.rect) }
    is Outline.Rounded -> Path().apply { addRoundRect(composeOutline.roundRect) }
    is Outline.Generic -> composeOutline.path
  }
}
