/*
 * Computes a boid's next velocity. newVelocityFor removes the boid from the simulation's map and
 * adds each rule's vector to its current velocity, in list order. It then scales the sum down to
 * speedLimit if the sum is longer.
 */
package fm.here.ui.features.lobby.boids.boid

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

class BoidSimulator<K, B : BoidSimulator.Boid<K>, S : BoidSimulator.Simulation<K, B>>(
        private val simulation: S,
        private val rules: PersistentList<Rule<K, B, S>>,
        private val speedLimit: Dp? = 128.dp
) {

  interface Simulation<K, E : Boid<K>> {

    val bounds: Vector3d
    val boids: PersistentMap<K, E>
  }

  interface Boid<K> {

    val id: K
    val center: Vector3d
    val radius: Dp
    val velocity: Vector3d
    val weight: Float
  }

  interface Rule<K, B : Boid<K>, S : Simulation<K, B>> {

    operator fun invoke(simulation: S, others: PersistentMap<K, B>, boid: B): Vector3d
  }

  fun newVelocityFor(boid: B): Vector3d {
    // Removing by id keeps the boid itself out of what each rule sees as others.
    val others = simulation.boids.builder().apply { remove(boid.id) }.build()
    val velocity = rules.fold(boid.velocity) { v, r -> v + r(simulation, others, boid) }
    return velocity.speedLimit()
  }

  /**
   * Example: a velocity of (300, 400, 0) has length 500, so a limit of 128 makes it (76.8, 102.4,
   * 0). A null limit, or a length at or below the limit, returns the vector unchanged.
   */
  private fun Vector3d.speedLimit(): Vector3d {
    return speedLimit?.let { speedLimit ->
      distance.takeIf { it > speedLimit }?.let { div(it.value) * speedLimit.value } ?: this
    } ?: this
  }
}
