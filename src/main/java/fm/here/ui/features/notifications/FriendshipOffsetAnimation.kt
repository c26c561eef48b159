/*
 * Waits 100 ms, then springs the offset to 0 dp with damping ratio 0.5, which is below critical
 * damping, so the value overshoots zero before it settles.
 */
package fm.here.ui.features.notifications

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

internal suspend fun friendshipOffsetAnimation(offsetAnimatable: Animatable<Dp, AnimationVector1D>) {
    delay(100)
    offsetAnimatable.animateTo(
        0.dp,
        spring(dampingRatio = 0.5f, stiffness = 400f),
    )
}
