/*
 * Returns the hand transition's target state each time this function object is invoked.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.animation.core.Transition

class TargetStateGetter3(private val transition: Transition<HandTarget>) : () -> HandTarget {
  override fun invoke(): HandTarget = transition.targetState
}
