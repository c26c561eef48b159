/*
 * Function object that reads the transition's target state again on every call.
 */
package fm.here.ui.features.profile

import androidx.compose.animation.core.Transition

private class TargetStateGetter(private val transition: Transition<Boolean>) : () -> Boolean {
  override fun invoke(): Boolean = transition.targetState
}
