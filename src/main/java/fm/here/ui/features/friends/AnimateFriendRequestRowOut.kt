/*
 * Runs two tweens in sequence: fraction rises to 1 over 800 ms, then alpha falls to 0 over 400 ms,
 * about 1.2 seconds in all.
 */
package fm.here.ui.features.friends

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateFriendRequestRowOut(
	fraction: Animatable<Float, AnimationVector1D>,
	alpha: Animatable<Float, AnimationVector1D>,
	onFinishedAnimatingOut: () -> Unit
) {
	fraction.animateTo(
		targetValue = 1f,
		animationSpec = tween(durationMillis = 800)
	)
	alpha.animateTo(
		targetValue = 0f,
		animationSpec = tween(durationMillis = 400)
	)
	// Reached only after both animations finish, so a cancelled animation skips this callback.
	onFinishedAnimatingOut()
}
