/*
 * Converts a pixel Rect to a DpRect by dividing each edge by the given Density; at density 2, a
 * left of 10 px becomes 5 dp.
 */
package fm.here.uibase.util

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpRect

inline fun Rect.toDp(density: Density): DpRect =
    with(density) {
        DpRect(
            left = left.toDp(),
            top = top.toDp(),
            right = right.toDp(),
            bottom = bottom.toDp()
        )
    }
