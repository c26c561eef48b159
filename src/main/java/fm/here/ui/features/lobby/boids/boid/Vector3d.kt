/*
 * Three-axis vector in Dp used for positions, velocities, bounds and rule outputs. It is
 * Parcelable, with every Dp axis written through DpParceler.
 */
package fm.here.ui.features.lobby.boids.boid

import android.os.Parcelable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fm.here.core.parceler.DpParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import kotlin.math.sqrt

@Parcelize
@TypeParceler<Dp, DpParceler>()
data class Vector3d(val x: Dp, val y: Dp, val z: Dp) : Parcelable {

  companion object {
    val Zero = Vector3d(0.dp, 0.dp, 0.dp)
  }

  // Euclidean length computed from the raw values, so (3, 4, 0) gives 5 dp.
  val distance: Dp
    get() = sqrt(x.value * x.value + y.value * y.value + z.value * z.value).dp

  operator fun plus(other: Vector3d) = Vector3d(x + other.x, y + other.y, z + other.z)

  operator fun minus(other: Vector3d) = Vector3d(x - other.x, y - other.y, z - other.z)

  operator fun times(value: Float) = Vector3d(x * value, y * value, z * value)

  // Dividing by zero gives infinite or NaN components under float rules.
  operator fun div(value: Float) = Vector3d(x / value, y / value, z / value)

  // Drops z and keeps only x and y for on-screen placement.
  fun toOffset() = DpOffset(x, y)
}
