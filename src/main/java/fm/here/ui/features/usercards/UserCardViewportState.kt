/*
 * Fixes a user card's size, aspect ratio and shape, and supplies a viewport that shows the whole
 * card scaled to its laid-out width.
 */
package fm.here.ui.features.usercards

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.DpSize

import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.ui.features.board.state.BoardViewportState

val UserCardSize = BpSize(300.bp, 512.bp)

/**
 * Width over height: 300 / 512 ≈ 0.586.
 */
val UserCardAspectRatio = UserCardSize.width.value / UserCardSize.height.value

/**
 * The Int overload sets a 10 percent corner radius, not 10 dp.
 */
val UserCardShape = RoundedCornerShape(10)

/**
 * The viewport of a card: always the whole card, [UserCardSize], scaled to the width it is laid out
 * in.
 */
@Stable
class UserCardViewportState : BoardViewportState {
    override val bounds: BpRect = BpRect(0.bp, 0.bp, UserCardSize.width, UserCardSize.height)

    // Compose state, so readers recompose when layout changes it; it stays 1 until the first
    // layout.
    override var scale: Float by mutableFloatStateOf(1f)
        private set

    override fun onLayoutSize(size: DpSize) {
        // Height is ignored: a width of 150 dp gives 150 / 300 = 0.5.
        scale = size.width.value / UserCardSize.width.value
    }

    // Does nothing, since the bounds already cover the whole card.
    override suspend fun centerOn(bounds: BpRect) = Unit
}
