/*
 * Wraps a Boolean Compose transition so welcome-screen elements animate in a staggered order once
 * it turns true. Step 0 drives a gradient alpha from 1 down to 0, and each positive step fades and
 * slides its content in. Every step shares a 2000 ms duration and the same easing, but starts 250
 * ms per step later.
 */
package fm.here.ui.features.welcome

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

class WelcomeTransition(private val transition: Transition<Boolean>) {

    @Composable
    fun gradientAlpha(): State<Float> = transition.animateFloat(
        transitionSpec = { animationSpec(step = 0) },
        label = "gradientAlpha"
    ) { if (it) 0f else 1f }

    @Composable
    fun AnimatedVisibility(
        step: Int,
        modifier: Modifier = Modifier,
        content: @Composable () -> Unit
    ) {
        // Step 0 belongs to the gradient, so content delays start at 250 ms.
        require(step > 0) { "Step must be positive, zero is the gradient alpha animation." }
        // For example, step 3 waits 750 ms, then animates until 2750 ms.
        val enter = fadeIn(animationSpec(step)) + slideInVertically(animationSpec(step))
        // Exit only fades, with the same per-step delay as enter.
        val exit = fadeOut(animationSpec(step))
        transition.AnimatedVisibility(
            visible = { it },
            modifier = modifier,
            enter = enter,
            exit = exit,
            content = { content() }
        )
    }

    companion object {
        private const val AnimationDurationMillis = 2_000
        private const val AnimationStepDelayMillis = 250
        /**
         * The delay grows linearly with step while the duration stays fixed.
         */
        private fun <T> animationSpec(step: Int) =
            tween<T>(AnimationDurationMillis, step * AnimationStepDelayMillis, FastOutSlowInEasing)
    }
}
