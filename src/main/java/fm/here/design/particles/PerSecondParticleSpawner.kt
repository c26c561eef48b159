package fm.here.design.particles

import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import kotlin.math.roundToLong

/**
 * Implements the boilerplate for spawning particles N times per second.
 */
abstract class PerSecondParticleSpawner : ParticleSpawner {

  /**
   * The target particles to spawn per second. If there are more computation frames per
   * second than this rate, frames will be skipped if this return value is positive.
   *
   * @return Must be negative (indicating spawn every frame), positive, 0, or infinite.
   */
  abstract val particlesPerSecond: Float

  /** Spawn a single particle. Will be called at the appropriate rate. */
  abstract fun ParticleSpawner.SpawnScope.spawnOne()

  /** Implementations should prepopulate the state with particles. */
  open suspend fun ParticleSpawner.SpawnScope.prepopulate() {
    // No-op
  }

  final override suspend operator fun ParticleSpawner.SpawnScope.invoke() {
    // Runs once, before the first frame is awaited.
    prepopulate()
    
    // Starting at 0 makes the first offset the whole clock value, so the first frame usually
    // spawns.
    var elapsedFrameTime = 0L
    var elapsedTotalTime = 0L

    while (true) {
      withInfiniteAnimationFrameMillis { frameTimeMillis ->
        val frameOffset = frameTimeMillis - elapsedTotalTime
        elapsedTotalTime = frameTimeMillis
        elapsedFrameTime += frameOffset
        // Milliseconds per spawn, reread each frame: 20 per second gives 50. Negative or infinite
        // rates become 1 (every frame), and 0 becomes Long.MAX_VALUE (never).
        val framesPerSpawn = (1000f / particlesPerSecond).roundToLong().coerceAtLeast(1L)

        if (elapsedFrameTime >= framesPerSpawn) {
          // Resetting drops leftover time, so the real rate can fall below the target.
          elapsedFrameTime = 0L
          spawnOne()
        }
      }
    }
  }
}
