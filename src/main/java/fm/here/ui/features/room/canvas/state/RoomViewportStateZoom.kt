package fm.here.ui.features.room.canvas.state

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import fm.here.uibase.util.toDp

/**
 * Only the scale changes. The board offset stays put, and the centroid, converted from pixels to
 * Dp, is the pivot.
 */
internal suspend fun RoomViewportState.zoomBlock(
    zoomChange: Float,
    centroid: Offset,
    density: Density,
) {
    // Animates the zoom change back to 1, applying each value as a scale around
    // the centroid.
    animate(
        initialValue = zoomChange,
        targetValue = 1f,
        animationSpec = tween()
    ) { value, _ ->
        snapBy(deltaBoardOffset = DpOffset.Zero, deltaAnimationScale = value, pivot = centroid.toDp(density))
    }
}
