/*
 * Makes emoji reactions rain down from above the visible area. spawn turns an emoji into a painter
 * and queues it. invoke, run by the particle system, takes each queued painter and starts a burst
 * that spawns particlesPerSeconds particles once per second for totalDurationSeconds. Each
 * particle starts at a random x above the top edge with a random speed, scale and lifetime, and
 * the lifetime is stretched by the time it needs to fall into view.
 * rememberOutsideReactionParticleSpawner supplies a fixed configuration, and the preview attaches
 * it to a full-size box.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fm.here.base.data.degrees
import fm.here.base.util.nextFloat
import fm.here.base.util.nextLong
import fm.here.design.particles.ParticleSpawner
import fm.here.design.particles.ParticleSpawner.SpawnScope
import fm.here.design.particles.Wave
import fm.here.design.particles.particles
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.room.canvas.state.EmojiReactionPainter
import fm.here.uibase.data.PxDensity
import fm.here.uibase.util.Offset
import fm.here.uibase.util.nextDp
import fm.here.uibase.util.toPx
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.random.Random
import kotlin.ranges.ClosedRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RainingParticlesSpawner(
    private val acceleration: DpOffset,
    private val lifetimeMillis: ClosedRange<Long>,
    private val particlesPerSeconds: Int,
    private val random: Random = Random,
    private val scale: ClosedRange<Float>,
    private val textMeasurer: TextMeasurer,
    private val totalDurationSeconds: Long,
    private val velocity: ClosedRange<Dp>,
    private val wave: Wave,
) : ParticleSpawner {

    // Pending emoji painters; the oldest are dropped when too many queue up.
    private val channel = Channel<Painter>(capacity = 10, BufferOverflow.DROP_OLDEST)

    /**
     * This call does not wait on a full channel, because DROP_OLDEST discards the oldest queued
     * painter instead.
     */
    suspend fun spawn(emoji: String) {
        channel.send(EmojiReactionPainter(textMeasurer, emoji))
    }

    override suspend fun SpawnScope.invoke() {
        // The scope shares the caller's Job, so every launched burst is cancelled together with
        // this loop.
        val coroutineScope = CoroutineScope(coroutineContext)
        while (true) {
            val painter = channel.receive()
            // Each painter gets its own coroutine, so bursts for several emoji overlap while the
            // loop goes back to receiving.
            coroutineScope.launch {
                // With the remembered settings this runs 3 batches of 10, for 30 particles per
                // emoji, at 0, 1 and 2 seconds.
                for (second in 0 until totalDurationSeconds.toInt()) {
                    repeat(particlesPerSeconds) {
                        spawnParticle(this@invoke, painter)
                    }
                    delay(1000)
                }
            }
        }
    }

    private fun spawnParticle(
        spawnScope: SpawnScope,
        painter: Painter,
    ) {
        // Skips spawning while the particle area has no size.
        if (spawnScope.space.isEmpty()) return

        val velocity = Offset(
            90.degrees,
            with(spawnScope) { random.nextDp(this@RainingParticlesSpawner.velocity).toPx() },
        )

        // x spans the full width, and y lies between one full space height and one painter height
        // above the top edge, so every particle starts fully out of view.
        val position = Offset(
            x = random.nextFloat(
                0f,
                spawnScope.space.width
            ),
            y = random.nextFloat(
                -spawnScope.space.height,
                -painter.intrinsicSize.height,
            ),
        )

        // Extra lifetime so particles starting above the visible area still fall through it.
        val offscreenLifetimeMillis = ceil(abs(position.y) / velocity.y * 1000f).toLong()

        // E.g. y = -600 with velocity.y = 200 adds 3000 to the random lifetime.
        spawnScope.spawn(
            painter = painter,
            lifetimeMillis = random.nextLong(lifetimeMillis) + offscreenLifetimeMillis,
            position = position,
            acceleration = acceleration.toPx(spawnScope.density),
            scale = random.nextFloat(scale),
            initialVelocity = velocity,
            wave = wave,
        )
    }
}

/**
 * remember has no keys, so one spawner and its queue last as long as this call stays in
 * composition. It is built with the text measurer from the first composition.
 */
@Composable
fun rememberOutsideReactionParticleSpawner() = with(rememberTextMeasurer()) {
    remember {
        RainingParticlesSpawner(
            acceleration = DpOffset(x = 0.dp, y = 20.dp),
            lifetimeMillis = 2_000L..4_000L,
            particlesPerSeconds = 10,
            scale = 0.75f..1.25f,
            textMeasurer = this@with,
            totalDurationSeconds = 3L,
            velocity = 140.dp..180.dp,
            wave = Wave(force = DpOffset(x = 40.dp, y = 0.dp), frequencyHz = 0.2f)
        )
    }
}

@Preview
@Composable
private fun RainingParticlesPreview() {
    PreviewSurface {
        val reactionSpawner = rememberOutsideReactionParticleSpawner()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .particles(reactionSpawner)
        )
    }
}
