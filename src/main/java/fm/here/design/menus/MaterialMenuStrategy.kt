/*
 * Chooses where a menu popup sits next to its anchor. For each axis it tries candidate offsets in
 * a fixed order and keeps the first that fits inside the window, with a fallback if none fits. The
 * horizontal order follows the layout direction. Vertical candidates must also keep a margin clear
 * at the top and bottom of the window.
 */
package fm.here.design.menus

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

internal data class MaterialMenuStrategy(val density: Density) : GenericPopupPositionProvider.Strategy {
    companion object {
        val MenuVerticalMargin = 48.dp
    }

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // The margin is 48.dp turned into pixels with the stored density, so at density 2 it is 96
        // px.
        val verticalMargin = density.run { MenuVerticalMargin.roundToPx() }
        // popup position in the x direction
        val x = when (layoutDirection) {
            LayoutDirection.Ltr -> sequenceOf(
                anchorBounds.left,
                anchorBounds.right - popupContentSize.width,
                if (anchorBounds.left >= 0)
                    windowSize.width - popupContentSize.width
                else 0
            )
            LayoutDirection.Rtl -> sequenceOf(
                anchorBounds.right - popupContentSize.width,
                anchorBounds.left,
                if (anchorBounds.right <= windowSize.width)
                    0
                else windowSize.width - popupContentSize.width
            )
        }.firstOrNull {
            // A candidate fits only if the whole popup width lies within 0..windowSize.width. For
            // example, in Ltr with anchor left 900, popup width 200 and window width 1000, 900
            // fails because 1100 > 1000, and the next candidate, 700, is used. If no candidate
            // fits, the popup's right edge lines up with the anchor's right edge.
            it >= 0 && it + popupContentSize.width <= windowSize.width
        } ?: anchorBounds.right - popupContentSize.width

        // popup position in the y direction
        val y = sequenceOf(
            maxOf(anchorBounds.bottom, verticalMargin),
            anchorBounds.top - popupContentSize.height,
            anchorBounds.top - popupContentSize.height / 2,
            windowSize.height - popupContentSize.height - verticalMargin
        ).firstOrNull {
            // The popup must lie fully between the two margins. With margin 96, popup height 300
            // and window height 1000, a y of 650 fails because 950 > 904.
            it >= verticalMargin &&
                it + popupContentSize.height <= windowSize.height - verticalMargin
        } ?: (anchorBounds.top - popupContentSize.height)

        return IntOffset(x, y)
    }
}
