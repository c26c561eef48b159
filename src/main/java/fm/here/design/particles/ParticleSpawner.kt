/*
 * Defines how spawners talk to the particle system: a spawner is a suspending call run with a
 * SpawnScope, which supplies density conversions, the available space, spawn and advance. The
 * ParticleSpawner function turns a suspending lambda into such a spawner.
 */
package fm.here.design.particles

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density

import fm.here.base.data.Angle

interface ParticleSpawner {
    suspend operator fun SpawnScope.invoke()

    interface SpawnScope : Density {
        val space: Size
        fun spawn(
            painter: Painter,
            lifetimeMillis: Long,
            position: Offset,
            acceleration: Offset = Offset.Zero,
            scale: Float = 1f,
            spin: Angle = Angle.Zero,
            initialRotation: Angle = Angle.Zero,
            initialVelocity: Offset = Offset.Zero,
            wave: Wave? = null,
        )

        fun advance(millis: Long)
    }
}

/**
 * A spawner that runs [block] in the spawn scope.
 */
fun ParticleSpawner(block: suspend ParticleSpawner.SpawnScope.() -> Unit): ParticleSpawner = object : ParticleSpawner {
    // Runs block with the given scope as its receiver.
    override suspend fun ParticleSpawner.SpawnScope.invoke() = block()
}
