/*
 * Pulls each boid toward the middle of the bounds by a fixed fraction of its offset from that
 * point.
 */
package fm.here.ui.features.lobby.boids.boid

import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Boid
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Rule
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Simulation
import kotlinx.collections.immutable.PersistentMap

class MoveToCenterRule<K, B : Boid<K>, S : Simulation<K, B>>(
    private val factor: Float = 0.01f
) : Rule<K, B, S> {

  override fun invoke(simulation: S, others: PersistentMap<K, B>, boid: B): Vector3d {
    // Example: bounds (400, 400, 0) give a center of (200, 200, 0). A boid at (100, 200, 0) with
    // factor 0.01 gets (1, 0, 0).
    val center = simulation.bounds / 2f
    return (center - boid.center) * factor
  }
}
