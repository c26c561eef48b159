/*
 * Closed set of targets for a hand: its initial state, retracted at an angle, animating in or out,
 * or moving to a board position immediately or smoothly.
 */
package fm.here.ui.features.room.canvas

import fm.here.base.data.Angle
import fm.here.core.data.BpOffset

sealed interface HandTarget {
    data object Initial : HandTarget
    data class Retracted(val angle: Angle) : HandTarget
    data object AnimateIn : HandTarget
    data object AnimateOut : HandTarget
    data class ImmediateTo(val endPosition: BpOffset) : HandTarget
    data class SmoothTo(val endPosition: BpOffset) : HandTarget
}
