/*
 * Bundles the size bounds for ordinary and media board elements with the two angles used for
 * rotation snapping.
 */
package fm.here.ui.features.board

import fm.here.base.data.Angle
import fm.here.core.data.Bp

data class BoardLimits(
    val maxElementSize: Bp,
    val minElementSize: Bp,
    val maxMediaElementSize: Bp,
    val minMediaElementSize: Bp,
    val rotationSnapEvery: Angle,
    val rotationSnapDelta: Angle,
) {
    companion object {
        /**
         * Every size bound and snap angle is zero.
         */
        val EMPTY = BoardLimits(
            Bp(0f),
            Bp(0f),
            Bp(0f),
            Bp(0f),
            Angle.Zero,
            Angle.Zero,
        )
    }
}
