/*
 * Queues spawn requests and, inside a spawn scope, hands them one by one in arrival order to
 * ParticleFactory together with the shared random source.
 */
package fm.here.ui.shared.particles

import fm.here.design.particles.ParticleSpawner
import kotlin.random.Random
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

class PartyJsParticlesSpawner(
    private val random: Random = Random
) : ParticleSpawner {
    /**
     * Holds up to ten pending requests; when it is full the oldest is dropped, so spawn never
     * suspends.
     */
    private val channel = Channel<SpawnParameters>(10, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun spawn(parameters: SpawnParameters) {
        channel.trySend(parameters)
    }

    override suspend fun ParticleSpawner.SpawnScope.invoke() {
        while (true) {
            val parameters = channel.receive()
            ParticleFactory.create(this, parameters, random)
        }
    }
}
