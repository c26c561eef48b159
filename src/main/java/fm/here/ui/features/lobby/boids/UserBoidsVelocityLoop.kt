/*
 * Recomputes each boid's velocity from the simulator at a fixed interval until cancelled;
 * runFrameLoop moves boids with the latest value.
 */
package fm.here.ui.features.lobby.boids

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import kotlin.time.Duration

internal suspend fun CoroutineScope.runVelocityLoop(
    state: UserBoidsState,
    velocityUpdateInterval: Duration,
) {
    while (isActive) {
        state.boids.values.forEach { boid ->
            boid.velocity = state.simulator.newVelocityFor(boid)
        }
        // Cancellation also interrupts this wait.
        delay(velocityUpdateInterval)
    }
}
