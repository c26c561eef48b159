/*
 * Runs the alpha sequence and the offset spring as two child coroutines of the receiver scope, so
 * the two overlap in time, and calls onComplete only once both jobs have ended.
 */
package fm.here.ui.features.notifications

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

// Runs the fade and slide animations in parallel and reports completion once both have finished.
internal suspend fun CoroutineScope.friendshipAnimationScope(
    onComplete: () -> Unit,
    alphaAnimatable: Animatable<Float, AnimationVector1D>,
    offsetAnimatable: Animatable<Dp, AnimationVector1D>,
) {
    val jobs = listOf(
        launch {
            friendshipAlphaAnimation(alphaAnimatable)
        },
        launch {
            friendshipOffsetAnimation(offsetAnimatable)
        },
    )
    // If the calling coroutine is cancelled during this wait, joinAll throws and onComplete is
    // never called.
    jobs.joinAll()
    onComplete()
}
