/*
 * Moves each boid by velocity times elapsed seconds on every Compose frame until cancelled.
 */
package fm.here.ui.features.lobby.boids

import androidx.compose.runtime.withFrameNanos

import kotlinx.coroutines.isActive

import kotlin.coroutines.coroutineContext

internal suspend fun runFrameLoop(state: UserBoidsState) {
    var prevTimeNanos = Long.MIN_VALUE
    while (coroutineContext.isActive) {
        withFrameNanos { timeNanos ->
            val delta = if (prevTimeNanos != Long.MIN_VALUE) timeNanos - prevTimeNanos else 0L
            prevTimeNanos = timeNanos
            // Nanoseconds to seconds: 16,666,667 ns gives about 0.0167; the first frame gives 0
            // and steps over 1 s are capped below.
            val dt = delta / 1_000_000f / 1000f
            state.boids.values.forEach { boid ->
                boid.center += boid.velocity * dt.coerceAtMost(1f)
            }
        }
    }
}
