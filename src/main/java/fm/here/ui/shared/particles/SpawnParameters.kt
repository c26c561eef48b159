/*
 * Describes one spawn request: a DpRect area plus optional shapes, count range and colours, where
 * null or empty shapes fall back to defaults in ParticleShapes.
 */
package fm.here.ui.shared.particles

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpRect
import kotlinx.collections.immutable.PersistentList

data class SpawnParameters(
    val rectangle: DpRect,
    val shapes: PersistentList<Shape>? = null,
    val count: IntRange? = null,
    val colors: PersistentList<Color>? = null,
    val gravity: Boolean = false
) {

    enum class Shape {
        Star,
        Square,
        RoundedSquare,
        Rect,
        RoundedRect,
        Circle,
        Unknown
    }
}
