/*
 * Separation rule that moves a boid away from every neighbour closer than the sum of both radii
 * plus 16 dp.
 */
package fm.here.ui.features.lobby.boids.boid

import androidx.compose.ui.unit.dp
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Boid
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Rule
import fm.here.ui.features.lobby.boids.boid.BoidSimulator.Simulation
import kotlinx.collections.immutable.PersistentMap

class KeepDistanceRule<K, B : Boid<K>, S : Simulation<K, B>>(
    private val isTooClose: (boid: B, other: B) -> Boolean = { boid, other ->
      val diffBetween = (boid.center - other.center).distance
      val minDiff = boid.radius + other.radius + 16.dp
      diffBetween < minDiff
    }
) : Rule<K, B, S> {

  // Each crowding neighbour adds the vector pointing from it to this boid, so a nearer neighbour
  // adds a shorter push. With no such neighbours the result is Zero. The predicate receives the
  // neighbour first and this boid second.
  override fun invoke(
      simulation: S,
      others: PersistentMap<K, B>,
      boid: B
  ): Vector3d = others
      .filterValues { isTooClose(it, boid) }
      .values
      .fold(Vector3d.Zero) { v, b -> v - (b.center - boid.center) }
}
