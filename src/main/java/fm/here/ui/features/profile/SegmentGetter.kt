/*
 * Function object that returns the transition's current segment each time it is invoked.
 */
package fm.here.ui.features.profile

import androidx.compose.animation.core.Transition

private class SegmentGetter(
  private val transition: Transition<Boolean>
) : () -> Transition.Segment<Boolean> {
  override fun invoke() = transition.segment
}
