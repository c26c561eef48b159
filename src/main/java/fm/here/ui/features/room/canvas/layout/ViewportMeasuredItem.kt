/*
 * Measurement result for one viewport item: origin, size, rotation to apply, and its content's
 * placeables.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.ui.layout.Placeable
import fm.here.base.data.Angle
import fm.here.core.data.BpOffset
import fm.here.core.data.BpSize

internal data class ViewportMeasuredItem(
    val origin: BpOffset,
    val size: BpSize,
    val rotation: Angle,
    val placeables: List<Placeable>,
)
