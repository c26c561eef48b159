/*
 * Runs the particle effect for one layout node. It records the measured size, runs the spawner
 * coroutine against that size, advances the particle system on each animation frame and draws
 * particles over the content. Attach, every remeasure and element updates restart the spawner,
 * cancelling the previous job. The frame loop, drawing and spawn scope share the particleECS
 * field, which spawn may swap for a larger copy.
 */
package fm.here.design.particles

import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import fm.here.base.data.Angle
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class ParticlesNode(
    var spawner: ParticleSpawner,
    var particleECS: ParticleECS,
) : Modifier.Node(),
    DrawModifierNode,
    LayoutAwareModifierNode,
    CompositionLocalConsumerModifierNode {

    private var currentSize: Size = Size.Zero
    private var currentSpawner: Job? = null

    // Observe size changes
    override fun onRemeasured(size: IntSize) {
        currentSize = size.toSize()
        restartSpawner()
    }

    // Run as soon as we are attached to the Layout
    override fun onAttach() {
        restartSpawner()

        // Start scope for ticking and invalidation
        coroutineScope.launch {

            // Long.MIN_VALUE marks that no frame has been seen yet, so the first frame only
            // records its time and ticks nothing.
            var previousMillis = Long.MIN_VALUE

            while (isActive) {
                withInfiniteAnimationFrameNanos { frameTimeNanos ->

                    val currentMillis = frameTimeNanos/1_000_000

                    if (previousMillis == Long.MIN_VALUE) {
                        previousMillis = currentMillis
                    } else {
                        // Example: frames at 1000 ms and 1016 ms advance the system by 16 ms.
                        val elapsedMillis = currentMillis - previousMillis
                        previousMillis = currentMillis
                        particleECS.tick(elapsedMillis)
                    }
                }

                invalidateDraw()
            }
        }
    }

    // Restart spawning job
    fun restartSpawner() {
        // Do not spawn while we are detached
        currentSpawner?.cancel()
        // Cancelling before these checks means a detach or a zero size still stops the old spawner
        // without starting a new one.
        if (!isAttached) return

        // or while there is no space to spawn into
        if (currentSize.isEmpty()) return

        // Build a new scope
        val scope = SpawnScopeImpl(
            density = currentValueOf(LocalDensity),
        )

        // Start the Spawner, we do not really care about the result
        currentSpawner = coroutineScope.launch {
            // The spawner runs with the scope as receiver, so it can read space, call spawn and
            // use Density conversions.
            with(spawner) { scope() }
        }
    }

    override fun ContentDrawScope.draw() {
        // content first, then all particles
        drawContent()
        particleECS.draw(this)
    }

    inner class SpawnScopeImpl(
        density: Density,
    ): ParticleSpawner.SpawnScope,
        Density by density
    {
        // Read live, so a running spawner sees the latest measured size.
        override val space: Size
            get() = currentSize

        override fun spawn(
            painter: Painter, lifetimeMillis: Long, position: Offset, acceleration: Offset,
            scale: Float, spin: Angle, initialRotation: Angle, initialVelocity: Offset, wave: Wave?,
        ) {
            val result = particleECS.spawn(
                painter = painter,
                lifetimeMillis = lifetimeMillis,
                position = position,
                acceleration = acceleration,
                scale = scale,
                spin = spin,
                initialRotation = initialRotation,
                initialVelocity = initialVelocity,
                wave = wave,
            )

            // Too many particles? Increase capacity, up to some upper limit of 100k
            if (!result
                && particleECS.size < 100_000
            ) {
                // Example: a full system of 32 becomes 64, then 128; at 100,000 or more it stops
                // growing. The particle whose spawn failed is not retried in the copy.
                particleECS = particleECS.copy(newSize = 2 * particleECS.size)
            }

            invalidateDraw()
        }

        override fun advance(millis: Long) {
            // Lets a spawner advance the shared system by the given milliseconds, separately from
            // the frame loop.
            particleECS.tick(deltaTimeMillis = millis)
        }
    }
}
