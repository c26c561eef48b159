/*
 * Fades a friend request row's alpha to zero over 400 ms, then calls the callback; the caller
 * stays suspended for the whole fade.
 */
package fm.here.ui.features.friends

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateFriendRequestRowAlphaOut(
	alpha: Animatable<Float, AnimationVector1D>,
	onFinishedAnimatingOut: () -> Unit
) {
	alpha.animateTo(
		targetValue = 0f,
		animationSpec = tween(durationMillis = 400)
	)
	onFinishedAnimatingOut()
}
