/*
 * Holds one oscillation: an offset force, a frequency in hertz and a starting phase.
 */
package fm.here.design.particles

import androidx.compose.ui.unit.DpOffset
import fm.here.base.data.Angle

data class Wave(val force: DpOffset, val frequencyHz: Float, val phase: Angle = Angle.Zero)
