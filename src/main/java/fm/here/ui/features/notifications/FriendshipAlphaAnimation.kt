/*
 * Fades the animatable up to 1 over 500 ms, holds it there for one second, then fades it back to 0
 * over 500 ms, two seconds in all.
 */
package fm.here.ui.features.notifications

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun friendshipAlphaAnimation(alphaAnimatable: Animatable<Float, AnimationVector1D>) {
    alphaAnimatable.animateTo(
        1f,
        tween(500),
    )
    delay(1000)
    alphaAnimatable.animateTo(
        0f,
        tween(500),
    )
}
