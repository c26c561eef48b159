package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import fm.here.base.data.Angle
import fm.here.design.media.LocalImageLoaders
import fm.here.design.media.MediaSource
import fm.here.design.media.loadImage
import fm.here.design.media.toPainterOrThrow
import fm.here.design.painter.withDensity
import fm.here.design.particles.Wave
import fm.here.design.particles.WaveBuilder
import fm.here.design.theme.PreviewSurface
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.ranges.ClosedRange

/**
 * Remembers a [ChatParticleSpawner] whose particles are the images loaded from [particles].
 *
 * Images that fail to load are skipped. The loaded images are reloaded whenever [particles] change.
 */
@Composable
fun rememberChatParticleSpawner(
    particles: ImmutableList<MediaSource>,
    direction: ChatParticleSpawner.SpawnEdge,
    scale: ClosedRange<Float>,
    spin: ClosedRange<Angle>,
    speed: ClosedRange<Dp>,
    acceleration: DpOffset,
    lifetimeMillis: Long,
    particlesPerSecond: Float,
    wave: Wave,
): ChatParticleSpawner {
    var images by remember {
        mutableStateOf<ImmutableList<Painter>>(persistentListOf())
    }

    val context = LocalContext.current
    val density = LocalDensity.current
    val imageLoaders = LocalImageLoaders.current
    LaunchedEffect(particles) {
        // Clear the old painters right away, so images from the previous list are not spawned
        // while the new ones load.
        images = persistentListOf()
        // Every image loads in parallel. awaitAll keeps the order of particles, and failed loads
        // drop out. If every load fails, the list is empty.
        val loadedImages = particles.map { image ->
            async {
                // TimeoutCancellationException is a subclass of CancellationException, so it must
                // be caught first. A timed-out image then yields null, while any other
                // cancellation is rethrown to stop the effect.
                try {
                    loadImage(context = context, imageLoaders = imageLoaders, source = image)
                        .toPainterOrThrow()
                } catch (_: TimeoutCancellationException) {
                    null // Move on to the next image if this one timed out
                } catch (cancellationException: CancellationException) {
                    throw cancellationException
                } catch (_: Throwable) {
                    null // move on to the next image
                }
            }
        }.awaitAll().filterNotNull()

        // The density is the one captured when the effect started. Since the effect is keyed only
        // on particles, a later density change does not rescale the loaded images.
        images = loadedImages
            .map { withDensity(painter = it, density = density, px2dp = 3f) }
            .toImmutableList()
    }

    // A new spawner is built on each recomposition, holding the current images.
    return ChatParticleSpawner(
        direction = direction,
        scale = scale,
        spin = spin,
        speed = speed,
        acceleration = acceleration,
        lifetimeMillis = lifetimeMillis,
        particlesPerSecond = particlesPerSecond,
        wave = wave,
        particles = images,
    )
}

@Preview
@Composable
private fun ChatParticlesPreview() {
    PreviewSurface {
        ChatParticleSpawner(
            direction = ChatParticleSpawner.SpawnEdge.BOTTOM_RIGHT,
            particles = persistentListOf(),
            wave = WaveBuilder().apply {
                wave(1, Color.Red, 20L)
                wave(1, Color.Red, 40L)
                wave(1, Color.Red, 60L)
            }.build(),
        )
    }
}
