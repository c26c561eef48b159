/*
 * Builds a fixed set of particle outline paths once, each centred on the origin, and maps a
 * requested shape list to those shared Path instances. The from method picks defaults when no
 * shapes are requested, and makeStar computes the star outline.
 */
package fm.here.ui.shared.particles

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import fm.here.base.data.degrees
import fm.here.uibase.util.rotateBy

object ParticleShapes {
    /**
     * Both boxes are centred on the origin: the square spans -10 to 10 on each axis, and the rect
     * spans -10 to 10 by -5 to 5.
     */
    private val square = Rect(Offset(-10f, -10f), Size(20f, 20f))
    private val rect = Rect(Offset(-10f, -5f), Size(20f, 10f))
    private val corner = CornerRadius(3f, 3f)

    private val Square = Path().apply { addRect(square) }
    private val Rect = Path().apply { addRect(rect) }
    private val Circle = Path().apply { addOval(square) }
    private val RoundedSquare = Path().apply { addRoundRect(RoundRect(square, corner)) }
    private val RoundedRect = Path().apply { addRoundRect(RoundRect(rect, corner)) }
    private val Star = Path().apply {
        addPath(makeStar(Rect(Offset(-7.5f, -7.5f), Size(15f, 15f))))
    }

    fun from(shapes: List<SpawnParameters.Shape>?, gravity: Boolean): List<Path> {
        // Null or empty input falls back to Circle and Square when gravity is set, and to a single
        // Star otherwise; a non-empty list keeps its order and duplicates.
        val safeShapes = when {
            shapes?.isNotEmpty() == true -> shapes
            gravity -> listOf(SpawnParameters.Shape.Circle, SpawnParameters.Shape.Square)
            else -> listOf(SpawnParameters.Shape.Star)
        }

        return safeShapes.map {
            when (it) {
                SpawnParameters.Shape.Star -> Star
                SpawnParameters.Shape.Square -> Square
                SpawnParameters.Shape.RoundedSquare -> RoundedSquare
                SpawnParameters.Shape.Rect -> Rect
                SpawnParameters.Shape.RoundedRect -> RoundedRect
                SpawnParameters.Shape.Circle -> Circle
                // Unknown reuses the star outline.
                SpawnParameters.Shape.Unknown -> Star
            }
        }
    }

    private fun makeStar(
        bounds: Rect,
        spikeCount: Int = 5,
        valleyFraction: Float = 0.5f
    ): Path {
        // Alternates outer spike points and inner valley points around the origin,
        // then moves the finished star to the centre of the bounds.
        val radius = bounds.minDimension / 2f
        val step = 360.degrees / spikeCount

        var outer = Offset(0f, radius)
        // With five spikes the step is 72 degrees, so a point opposite the first spike turned by
        // 216 degrees ends up 36 degrees off it, midway between two spikes, at half the outer
        // radius.
        var inner = Offset(0f, -radius * valleyFraction).rotateBy(step * 3)

        return Path().apply {
            moveTo(outer.x, outer.y)
            repeat(spikeCount) {
                lineTo(inner.x, inner.y)
                outer = outer.rotateBy(step)
                inner = inner.rotateBy(step)
                lineTo(outer.x, outer.y)
            }
            close()
            // The star's bounds are centred at (0, 0), so this keeps it on the origin like the
            // other shapes.
            translate(bounds.center)
        }
    }
}
