package fm.here.design.components.chat

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.base.util.nextAngle
import fm.here.base.util.nextFloat
import fm.here.design.particles.ParticleSpawner
import fm.here.design.particles.PerSecondParticleSpawner
import fm.here.design.particles.Wave
import fm.here.uibase.data.PxDensity
import fm.here.uibase.util.Offset
import fm.here.uibase.util.nextDp
import fm.here.uibase.util.toPx
import kotlin.collections.randomOrNull
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlin.ranges.ClosedRange
import kotlinx.coroutines.yield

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

	override suspend fun prepopulate(scope: ParticleSpawner.SpawnScope) {
		// One round per started second of lifetime, so 2,500 ms gives 3 rounds and the area is
		// full at the first frame.
		repeat(ceil(lifetimeMillis / 1_000.0f).toInt()) {
			// spawn one second's worth of particles for each second of particle lifetime
			repeat(ceil(particlesPerSecond).roundToInt()) {
				spawnOne(scope)
				// Step time by the gap between spawns, e.g. 4 per second gives 250 ms; the floor
				// of 1 ms keeps very high rates moving forward.
				scope.advance((1_000.0f / particlesPerSecond).roundToLong().coerceAtLeast(1L))
				// Lets other coroutines run between the many prepopulation spawns.
				yield()
			}
		}
	}

	override fun spawnOne(scope: ParticleSpawner.SpawnScope) {
		// An empty area has no edge to place a particle on.
		if (scope.space.isEmpty()) return
		// With no painters, nothing is spawned.
		val painter = painters.randomOrNull(random) ?: return
		// The start sits one painter size past the edge, so the particle comes in from outside.
		val start = when (direction) {
			SpawnEdge.Top -> Offset(
				x = random.nextFloat(min = 0.0f, scope.space.width),
				y = -painter.intrinsicSize.height
			)
			SpawnEdge.Bottom -> Offset(
				x = random.nextFloat(min = 0.0f, scope.space.width),
				y = scope.space.height + painter.intrinsicSize.height
			)
			SpawnEdge.Left -> Offset(
				x = -painter.intrinsicSize.width,
				y = random.nextFloat(min = 0.0f, scope.space.height)
			)
			SpawnEdge.Right -> Offset(
				x = scope.space.width + painter.intrinsicSize.width,
				y = random.nextFloat(min = 0.0f, scope.space.height)
			)
		}
		val spinStart = random.nextAngle(spin)
		val scale = random.nextFloat(scale)
		val velocityPx = with(scope) { random.nextDp(velocity).toPx() }
		val velocity = Offset(
			when (direction) {
				SpawnEdge.Top -> 90.degrees
				SpawnEdge.Bottom -> 270.degrees
				SpawnEdge.Left -> 0.degrees
				SpawnEdge.Right -> 180.degrees
			},
			velocityPx
		)
		val accelerationPx = acceleration.toPx(PxDensity(scope.density))
		val spinEnd = random.nextAngle(spin)
		// Each particle gets its own wave angle in 0–360°.
		val wave = wave?.copy(angle = random.nextFloat(0f, 360f).degrees)

		scope.spawn(painter, lifetimeMillis, start, accelerationPx, scale, spinEnd, spinStart, velocity, wave)
	}
}
