/*
 * Turns a gravity vector held in Compose State into a push, reading the current value on every
 * call.
 */
package fm.here.ui.features.lobby.boids.boid

import androidx.compose.runtime.State
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Boid
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Rule
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Simulation
import kotlinx.collections.immutable.PersistentMap

class GravityRule<K, B : Boid<K>, S : Simulation<K, B>>(private val gravity: State<Vector3d>) : Rule<K, B, S> {

  /**
   * x is inverted and y is kept, scaled by 8 and 4 times the boid's weight. z is inverted and
   * doubled, ignoring weight.
   */
  override fun invoke(simulation: S, others: PersistentMap<K, B>, boid: B): Vector3d = gravity.value.copy(
      x = -gravity.value.x * 8f * boid.weight,
      y = gravity.value.y * 4f * boid.weight,
      z = -gravity.value.z * 2f
  )
}
