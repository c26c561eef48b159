/*
 * A function object that reads the hand transition's current segment every time it is invoked.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.animation.core.Transition

class SegmentGetter4(private val transition: Transition<HandTarget>) : () -> Transition.Segment<HandTarget> {
  override fun invoke(): Transition.Segment<HandTarget> = transition.segment
}
