/*
 * Spawns image particles that enter the drawing space from one edge, with random position, scale,
 * spin, speed and wave phase, plus a composable that loads the images and builds the spawner.
 * rememberChatParticleSpawner starts with an empty painter list and fills it once asynchronous
 * loads finish, so spawnOne returns without spawning until images arrive. prepopulate calls
 * spawnOne and then advances the scope by one spawn interval, over and over, so the space holds
 * particles from the start.
 */
package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.base.util.nextAngle
import fm.here.base.util.nextFloat
import fm.here.design.media.LocalImageLoaders
import fm.here.design.media.MediaSource
import fm.here.design.media.loadImage
import fm.here.design.media.toPainterOrThrow
import fm.here.design.painter.withDensity
import fm.here.design.particles.ParticleSpawner
import fm.here.design.particles.PerSecondParticleSpawner
import fm.here.design.particles.Wave
import fm.here.design.theme.PreviewSurface
import fm.here.uibase.data.PxDensity
import fm.here.uibase.util.Offset
import fm.here.uibase.util.nextDp
import fm.here.uibase.util.toPx
import java.util.concurrent.CancellationException
import kotlin.collections.randomOrNull
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlin.ranges.ClosedRange
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.yield

/**
 * Each spawned particle draws its own values from these ranges; painters may be empty, and then
 * nothing spawns.
 */
class ChatParticleSpawner(
	internal val direction: SpawnEdge,
	internal val scale: ClosedRange<Float>,
	internal val spin: ClosedRange<Angle>,
	internal val velocity: ClosedRange<Dp>,
	internal val acceleration: DpOffset,
	internal val lifetimeMillis: Long,
	override val particlesPerSecond: Float,
	internal val wave: Wave?,
	internal val painters: List<Painter>,
	private val random: Random = Random,
) : PerSecondParticleSpawner() {
	enum class SpawnEdge { Top, Bottom, Left, Right }

	override suspend fun ParticleSpawner.SpawnScope.prepopulate() {
		val scope = this
		// Outer rounds are seconds of lifetime, inner rounds are spawns per second, both rounded
		// up: lifetimeMillis 2500 and particlesPerSecond 2.5 give 3 × 3 = 9 spawns, 400 ms apart.
		repeat(ceil(lifetimeMillis / 1_000.0f).toInt()) {
			// spawn one second's worth of particles for each second of particle lifetime
			repeat(ceil(particlesPerSecond).roundToInt()) {
				scope.spawnOne()
				// The floor of 1 keeps the step positive at high rates: 4000 per second gives
				// 0.25, which rounds to 0 and becomes 1. A rate of 0 never reaches this line,
				// because the inner repeat count is then 0.
				scope.advance((1_000.0f / particlesPerSecond).roundToLong().coerceAtLeast(1L))
				// Suspends between steps so a long prepopulation lets other coroutines run and can
				// be cancelled part way.
				yield()
			}
		}
	}

	override fun ParticleSpawner.SpawnScope.spawnOne() {
		val scope = this
		// With no area there is nowhere to place a particle.
		if (scope.space.isEmpty()) return
		// An empty list means the images are still loading or all failed.
		val painter = painters.randomOrNull(random) ?: return
		val start = when (direction) {
			// Each start point sits one image height or width beyond its edge, so the particle
			// begins outside the visible space.
			SpawnEdge.Top -> Offset(
				x = random.nextFloat(from = 0.0f, scope.space.width),
				y = -painter.intrinsicSize.height
			)
			SpawnEdge.Bottom -> Offset(
				x = random.nextFloat(from = 0.0f, scope.space.width),
				y = scope.space.height + painter.intrinsicSize.height
			)
			SpawnEdge.Left -> Offset(
				x = -painter.intrinsicSize.width,
				y = random.nextFloat(from = 0.0f, scope.space.height)
			)
			SpawnEdge.Right -> Offset(
				x = scope.space.width + painter.intrinsicSize.width,
				y = random.nextFloat(from = 0.0f, scope.space.height)
			)
		}
		// Start and end spin are sampled independently from the same range.
		val spinStart = random.nextAngle(spin)
		val scale = random.nextFloat(scale)
		val velocityPx = with(scope) { random.nextDp(velocity).toPx() }
		// The angle is fixed per edge and paired with the sampled speed in pixels.
		val velocity = Offset(
			when (direction) {
				SpawnEdge.Top -> 90.degrees
				SpawnEdge.Bottom -> 270.degrees
				SpawnEdge.Left -> 0.degrees
				SpawnEdge.Right -> 180.degrees
			},
			velocityPx
		)
		val accelerationPx = acceleration.toPx(scope.density)
		val spinEnd = random.nextAngle(spin)
		// A random phase per particle keeps particles that share the wave out of step.
		val wave = wave?.copy(phase = random.nextFloat(0f, 360f).degrees)

		scope.spawn(painter, lifetimeMillis, start, accelerationPx, scale, spinEnd, spinStart, velocity, wave)
	}
}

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
    // Starts empty, so the spawner produces nothing until the first load completes.
    var images by remember {
        mutableStateOf<ImmutableList<Painter>>(persistentListOf())
    }

    val context = LocalContext.current
    val density = LocalDensity.current
    val imageLoaders = LocalImageLoaders.current
    LaunchedEffect(particles) {
        // Clears the old painters at once, so images from the previous sources are not spawned
        // while new ones load.
        images = persistentListOf()
        // All sources load in parallel, and awaitAll returns the results in source order.
        val loadedImages = particles.map { image ->
            async {
                try {
                    loadImage(context = context, imageLoaders = imageLoaders, source = image)
                        .toPainterOrThrow()
                } catch (_: TimeoutCancellationException) {
                    null // Move on to the next image if this one timed out
                } catch (cancellationException: CancellationException) {
                    // Real cancellation, from a change of particles or leaving composition, must
                    // propagate.
                    throw cancellationException
                } catch (_: Throwable) {
                    null // move on to the next image
                }
            }
        }.awaitAll().filterNotNull()

        // Each painter is rescaled from a native density of 3 to the current screen density.
        images = loadedImages
            .map { it.withDensity(density = density, nativeDensity = 3f) }
            .toImmutableList()
    }

    // A new spawner is built on each recomposition, carrying whatever images have loaded so far.
    return ChatParticleSpawner(
        direction = direction,
        scale = scale,
        spin = spin,
        velocity = speed,
        acceleration = acceleration,
        lifetimeMillis = lifetimeMillis,
        particlesPerSecond = particlesPerSecond,
        wave = wave,
        painters = images,
    )
}
