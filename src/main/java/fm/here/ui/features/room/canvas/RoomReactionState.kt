/*
 * Gives each room reaction one play-time clock and derives its look from it. Only animate() moves
 * playTimeNanos. alpha, scale and translate each read a shared, stateless companion animation at
 * that time, so instances share the specs but keep their own progress. The reaction pops in, rises
 * while swaying and fades in its last fifth, ending at 4000 ms.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.painter.Painter

import fm.here.base.data.Angle
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.bp

class RoomReactionState(
    override val id: String,
    override val reaction: Painter,
    override val offset: BpOffset,
): RoomReaction {
    companion object {
        /**
         * Sets the length of both the fade and the rise, and the end point animate() drives the
         * clock toward.
         */
        private const val TotalDurationMillis = 4000  // in ms

        /**
         * Stays opaque until 80.percentOf(4000) = 3200 ms, then fades to 0 over the last 800 ms.
         */
        private val AlphaAnimation = TargetBasedAnimation<Float, AnimationVector1D>(
            animationSpec = keyframes {
                durationMillis = TotalDurationMillis
                1f at 0
                1f at 80.percentOf(durationMillis)
                0f at durationMillis
            },
            typeConverter = Float.VectorConverter,
            initialValue = 1f,
            targetValue = 0f,
        )

        /**
         * A 200 ms pop: 0.7 at start, 1.4 at 50 ms, 0.9 at 100 ms and 1.0 at 200 ms, where it then
         * stays.
         */
        private val ScaleAnimation = TargetBasedAnimation<Float, AnimationVector1D>(
            animationSpec = keyframes {
                durationMillis = 200
                0.7f at 0
                1.4f at 25.percentOf(durationMillis)
                0.9f at 50.percentOf(durationMillis)
                1.0f at durationMillis
            },
            typeConverter = Float.VectorConverter,
            initialValue = 0f,
            targetValue = 1f,
        )

        /**
         * Sways from 0 to 30 bp and back every 3000 ms, so at the 4000 ms end it is 1000 ms into
         * its second outward swing.
         */
        private val TranslationXAnimation = TargetBasedAnimation<Bp, AnimationVector1D>(
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 1500,
                    easing = EaseInOut,
                ),
                repeatMode = RepeatMode.Reverse,
            ),
            typeConverter = Bp.VectorConverter,
            initialValue = 0.bp,
            targetValue = 30.bp,
        )

        /**
         * Rises at a steady rate, for example -150 bp at 2000 ms.
         */
        private val TranslationYAnimation = TargetBasedAnimation<Bp, AnimationVector1D>(
            animationSpec = tween(
                durationMillis = TotalDurationMillis,
                easing = LinearEasing
            ),
            typeConverter = Bp.VectorConverter,
            initialValue = 0.bp,
            targetValue = (-300).bp,
        )
    }

    /**
     * Shared clock in nanoseconds, starting at 0 and read by every derived property.
     */
    private val playTimeNanos = Animatable(0L, Long.VectorConverter)

    override val alpha: Float
        get() = AlphaAnimation.getValueFromNanos(playTimeNanos.value)

    override val scale: Float
        get() = ScaleAnimation.getValueFromNanos(playTimeNanos.value)

    override val rotation: Angle
        get() = Angle.Zero

    override val translate: BpOffset
        get() = BpOffset(
            TranslationXAnimation.getValueFromNanos(playTimeNanos.value),
            TranslationYAnimation.getValueFromNanos(playTimeNanos.value),
        )

    /**
     * Runs for only the remaining time, so a resumed call keeps the same rate: resumed at 1000 ms,
     * it gets a 3000 ms tween, and at the end it gets a zero-length one.
     */
    override suspend fun animate() {
        playTimeNanos.animateTo(
            TotalDurationMillis * 1_000_000L,
            tween(
                (TotalDurationMillis - playTimeNanos.value / 1_000_000L).toInt(),
                easing = LinearEasing
            )
        )
    }
}
