/*
 * Places a popup so a chosen alignment point on it lands on a chosen alignment point of the
 * anchor.
 */
package fm.here.design.menus

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

internal data class AlignmentStrategy(
    val onAnchor: Alignment,
    val onPopup: Alignment,
) : GenericPopupPositionProvider.Strategy {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val anchorOffset = onAnchor.align(
            IntSize.Zero,
            anchorBounds.size,
            layoutDirection,
        ) + anchorBounds.topLeft

        // Aligning the popup into zero space gives a negative offset: BottomCenter on a 100x40
        // popup yields (-50,-40), so anchor point (240,300) puts the popup at (190,260).
        val popupOffset = onPopup.align(
            popupContentSize,
            IntSize.Zero,
            layoutDirection,
        )

        return anchorOffset + popupOffset
    }
}
