/*
 * Pushes a boid back inside the simulation box. Each wall is inset by the boid's radius so that
 * the whole body stays inside, and the correction is then scaled by factor.
 */
package fm.here.ui.features.lobby.boids.boid

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Boid
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Rule
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Simulation
import kotlinx.collections.immutable.PersistentMap

class BoundsRule<K, B : Boid<K>, S : Simulation<K, B>>(private val factor: Float = 1f) : Rule<K, B, S> {

  override fun invoke(simulation: S, others: PersistentMap<K, B>, boid: B): Vector3d {
    val inset = Vector3d(boid.radius, boid.radius, boid.radius)
    val min = inset
    val max = simulation.bounds - inset
    return with(boid.center) {
      Vector3d(x.forAxis(min.x, max.x), y.forAxis(min.y, max.y), z.forAxis(min.z, max.z)) * factor
    }
  }

  /**
   * Returns the signed distance back to the allowed range. With min 10 and max 90, a center of 4
   * gives 6 and a center of 95 gives -5. Any value in between gives zero.
   */
  private fun Dp.forAxis(min: Dp, max: Dp) = when {
    this < min -> min - this
    this > max -> max - this
    else -> 0.dp
  }
}
