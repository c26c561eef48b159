/*
 * Starts post-gesture momentum from the velocity tracker, a decay fling for panning and an
 * animated zoom, launched as concurrent children so the call returns after both end.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec
import androidx.compose.ui.unit.Density
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun RoomViewportState.gestureEndVelocityBlock(
    density: Density,
) = coroutineScope {
    val velocity = velocityTracker.calculateVelocity()
    val magnitude = velocity.getDistance()
    // Zero magnitude skips the fling, because each fling frame divides by it.
    if (magnitude > 0f) {
        val animationSpec = SplineBasedFloatDecayAnimationSpec(density)
        val previousValue = Ref.FloatRef()
        launch {
            flingBlock(magnitude, animationSpec, velocity, previousValue, density)
        }
    }

    val (centroid, zoomChange) = velocityTracker.calculateZoomChange()
    // A change of exactly 1 means no zoom.
    if (centroid != null && zoomChange != 1f) {
        launch {
            zoomBlock(zoomChange, centroid, density)
        }
    }
}
