package fm.here.ui.features.room.canvas.state

import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.unit.Density
import fm.here.ui.features.board.coerceInside
import fm.here.ui.features.board.translate
import fm.here.uibase.util.toDp
import kotlin.jvm.internal.Ref

internal suspend fun RoomViewportState.flingBlock(
    magnitude: Float,
    animationSpec: SplineBasedFloatDecayAnimationSpec,
    velocity: Offset,
    previousValue: Ref.FloatRef,
    density: Density,
) {
    // The decay runs from 0 at speed magnitude, and each frame's step is scaled along velocity.
    // For example, with velocity (300, 400) and magnitude 500, a step from 0 to 10 gives delta
    // (-6, -8).
    animateDecay(
        initialValue = 0f,
        initialVelocity = magnitude,
        animationSpec = animationSpec,
    ) { value, _ ->
        // The animation's velocity is disregarded; its value is used merely to
        // calculate the fling's offset between animation frames.
        val delta = velocity * (previousValue.element - value) / magnitude

        // Skip the frame if delta is unspecified.
        if (delta.isUnspecified) {
            // previousValue is not advanced here, so the next frame's delta also covers this step.
            return@animateDecay
        }
        // Null bounds stay null; otherwise the moved bounds are clamped to room.borders.
        val newBoardBounds = bounds
            ?.translate(toBoardDelta(delta.toDp(density)))
            ?.coerceInside(borders)
        bounds = newBoardBounds
        previousValue.element = value
    }
}
