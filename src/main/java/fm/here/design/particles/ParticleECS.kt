/*
 * Holds a fixed number of particle slots as parallel arrays, then moves, ages and draws them.
 * spawn fills the first free slot. tick advances the physics, counts down each particle's
 * remaining life and frees expired slots. draw renders each live slot and fades it near the end of
 * its life. A slot is live exactly when its painter entry is non-null, and copy moves slots into a
 * store of another capacity.
 */
package fm.here.design.particles

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.uibase.util.div

import kotlin.math.sin

internal class ParticleECS(
    val size: Int
) {
    /**
     * Index i of every array below describes one particle; a null painter marks the slot as free,
     * and the other arrays keep stale values until the next spawn overwrites them.
     */
    private val painter           = arrayOfNulls<Painter>(size) // columnar storage
    /**
     * Remaining life in milliseconds, counted down by tick.
     */
    private val deathClockMillis  = Array(size) { 0L }
    private val position          = Array(size) { Offset.Zero }
    private val rotation          = Array(size) { Angle.Zero }
    private val scale             = Array(size) { 1f }
    private val velocity          = Array(size) { Offset.Zero }
    private val acceleration      = Array(size) { Offset.Zero }
    private val spin              = Array(size) { Angle.Zero }
    private val wave              = arrayOfNulls<Wave>(size)

    fun spawn(
        painter: Painter,
        lifetimeMillis: Long,
        position: Offset,
        acceleration: Offset,
        scale: Float = 1f,
        spin: Angle = Angle.Zero,
        initialRotation: Angle = Angle.Zero,
        initialVelocity: Offset = Offset.Zero,
        wave: Wave? = null,
    ): Boolean {
        // Linear scan for the first free slot, so lower freed slots are reused first; returns
        // false without any change when all size slots are taken.
        val index = this.painter.indexOfFirst { it == null }
        if (index == -1) {
            return false
        }
        this.painter[index]           = painter
        this.deathClockMillis[index]  = lifetimeMillis
        this.position[index]          = position
        this.rotation[index]          = initialRotation
        this.scale[index]             = scale
        this.velocity[index]          = initialVelocity
        this.acceleration[index]      = acceleration
        this.spin[index]              = spin
        this.wave[index]              = wave
        return true
    }

    fun copy(newSize: Int): ParticleECS {
        val copy = ParticleECS(newSize)
        // Copies only the overlapping prefix: copy(5) from a size-8 store keeps slots 0..4 and
        // drops 5..7, while copy(10) leaves slots 8 and 9 free.
        val rangeSize = newSize.coerceAtMost(size)
        for (i in 0 until rangeSize) {
            copy.painter[i] = painter[i]
            copy.deathClockMillis[i] = deathClockMillis[i]
            copy.position[i] = position[i]
            copy.acceleration[i] = acceleration[i]
            copy.scale[i] = scale[i]
            copy.spin[i] = spin[i]
            copy.rotation[i] = rotation[i]
            copy.velocity[i] = velocity[i]
            copy.wave[i] = wave[i]
        }
        return copy
    }

    fun tick(deltaTimeMillis: Long) {
        // Milliseconds to seconds, e.g. 16 becomes 0.016, so velocity, acceleration and spin are
        // per second.
        val dt = deltaTimeMillis / 1000f
        for (particleIndex in 0 until size) {
            if (painter[particleIndex] == null) continue
            val totalAcceleration = acceleration[particleIndex] + waveAcceleration(particleIndex)
            // Velocity is updated before position, so the position step already uses the new
            // velocity.
            velocity[particleIndex] = velocity[particleIndex] + totalAcceleration * dt
            position[particleIndex] = position[particleIndex] + velocity[particleIndex] * dt
            rotation[particleIndex] = rotation[particleIndex] + spin[particleIndex] * dt
            deathClockMillis[particleIndex] = deathClockMillis[particleIndex] - deltaTimeMillis
            // A particle survives while its clock is zero or above; clearing the painter frees the
            // slot for spawn.
            if (deathClockMillis[particleIndex] < 0) {
                painter[particleIndex] = null
            }
        }
    }

    fun draw(scope: DrawScope) {
        for (particleIndex in 0 until size) {
            val draw        = painter[particleIndex] ?: continue
            val position    = position[particleIndex]
            val rotation    = rotation[particleIndex]
            val scale       = scale[particleIndex]
            val alpha       = alpha(particleIndex)

            with(scope) {
                translate(
                    left = position.x,
                    top  =  position.y,
                ) {
                    // Scale and rotation pivot on the painter's centre, while the translation puts
                    // its top-left corner at the particle position.
                    val pivot = draw.intrinsicSize.center
                    scale(
                        scale = scale,
                        pivot = pivot
                    ) {
                        rotate(
                            degrees = rotation.degrees,
                            pivot   = pivot
                        ) {
                            with(draw) {
                                draw(intrinsicSize, alpha)
                            }
                        }
                    }
                }
            }
        }
    }

    /** @return the corresponding alpha from a particle index or 1 if the particle is not close
     *          to the end of its death clock
     */
    private fun alpha(particleIndex: Int): Float {
        val numMillisToStartFading = 150
        val deathTime = deathClockMillis[particleIndex]
        // Alpha stays 1 until 150 ms remain, then falls linearly: with 75 ms left it is 1 -
        // (150-75)/150 = 0.5, and with 0 ms left it is 0.
        val fadeIn = (numMillisToStartFading - deathTime).coerceAtLeast(0).toFloat()
        val fadeOut = numMillisToStartFading.toFloat()
        val proportionOfFadeOut = fadeIn / fadeOut
        return lerp(start = 1f, stop = 0f, fraction = proportionOfFadeOut)
    }

    private fun waveAcceleration(particleIndex: Int): Offset {
        // Particles without a wave get no extra acceleration; otherwise force divided by
        // ParticleMass is scaled by the sine of the wave angle.
        return wave[particleIndex]?.run {
            // The angle is driven by the remaining life in seconds; e.g. 2 Hz with 1250 ms left
            // gives 2.5 periods, 900 degrees plus phase.
            val elapsedTimeSeconds  = deathClockMillis[particleIndex] / 1000f
            val periods             = frequencyHz * elapsedTimeSeconds
            val angle               = 360.degrees * periods + phase
            (force / ParticleMass) * sin(angle.radians).toFloat()
        } ?: Offset.Zero
    }

    companion object {
        private val ParticleMass = 1.dp
    }
}
