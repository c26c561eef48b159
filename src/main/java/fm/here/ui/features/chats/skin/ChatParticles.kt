/*
 * Turns a core particle skin into the design system's particle spawner. Its images become
 * chat-asset media sources, its spawn edge is mapped one-to-one onto the spawner's edge, and its
 * numbers are passed through unchanged. The spawner then drives the particles modifier on an empty
 * Box.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import fm.here.core.data.toImmutableList
import fm.here.design.components.chat.ChatParticleSpawner
import fm.here.design.components.chat.rememberChatParticleSpawner
import fm.here.design.media.MediaSource
import fm.here.design.particles.Wave
import fm.here.design.particles.particles
import fm.here.uicore.data.toDesign

/**
 * Draws a chat skin's particles over the area [modifier] gives, spawned from the skin's images
 * with its edge, speed, scale, spin and wave. A skin without a wave drifts straight.
 */
@Composable
fun ChatParticles(
    particles: fm.here.core.features.chat.data.ChatParticles,
    modifier: Modifier = Modifier,
) {
    // Keyed on the image list, so the conversion reruns only when that list changes, not on every
    // recomposition.
    val images = remember(particles.particles) {
        particles.particles.map { it.toDesign(MediaSource.AssetType.ChatAsset) }.toImmutableList()
    }
    val spawner = rememberChatParticleSpawner(
        particles = images,
        direction = when (particles.direction) {
            // The when is an expression with no else, so adding a spawn edge to the core type will
            // not compile until it is mapped here.
            fm.here.core.features.chat.data.ChatParticles.SpawnEdge.Top -> ChatParticleSpawner.SpawnEdge.Top
            fm.here.core.features.chat.data.ChatParticles.SpawnEdge.Bottom -> ChatParticleSpawner.SpawnEdge.Bottom
            fm.here.core.features.chat.data.ChatParticles.SpawnEdge.Left -> ChatParticleSpawner.SpawnEdge.Left
            fm.here.core.features.chat.data.ChatParticles.SpawnEdge.Right -> ChatParticleSpawner.SpawnEdge.Right
        },
        scale = particles.scale,
        spin = particles.spin,
        speed = particles.speed,
        acceleration = particles.acceleration,
        lifetimeMillis = particles.lifetimeMillis,
        particlesPerSecond = particles.particlesPerSecond,
        wave = particles.wave?.let { Wave(force = it.force, frequencyHz = it.frequencyHz) }
            ?: Wave(force = DpOffset.Zero, frequencyHz = 0f),
    )
    // The Box has no children, so the particles only get room when modifier sizes it.
    Box(modifier.particles(spawner))
}
