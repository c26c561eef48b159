/*
 * When shouldFanOut is true, waits 450 ms, sends OnFanOut, waits another 50 ms and then animates
 * fanOutScale to 1f. Otherwise it snaps the scale to 0f with no animation.
 */
package fm.here.ui.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.delay

internal suspend fun runFanOut(
  shouldFanOut: Boolean,
  state: Profile.State,
  fanOutScale: Animatable<Float, AnimationVector1D>
) {
  if (shouldFanOut) {
    delay(450L)
    state.send(Profile.Event.OnFanOut)
    delay(50L)
    fanOutScale.animateTo(
      targetValue = 1f,
      animationSpec = CardsFanOutSpec,
      initialVelocity = 25f
    )
  } else {
    fanOutScale.snapTo(0f)
  }
}
