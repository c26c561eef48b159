/*
 * Builds a preview in which particles rise from the bottom centre of a full-size Box. Three shape
 * painters, all 32 dp in size, are created once. A spawner emitting 100 particles per second picks
 * one painter and one angle for each particle from a generator with a fixed seed. The spawner is
 * then passed to the particles modifier.
 */
package fm.here.design.particles

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

import fm.here.base.data.degrees
import fm.here.base.util.nextFloat
import fm.here.design.painter.ShapePainter
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes
import fm.here.uibase.util.Offset

import kotlin.collections.random
import kotlin.random.Random

import kotlinx.collections.immutable.persistentListOf

@Suppress("ClassName", "RedundantVisibilityModifier")
public object ComposableSingletonsParticlesModifier {
    public val particlesPreview: @Composable () -> Unit =  @Composable {
        with(LocalDensity.current) {
            // Converts 32 by 32 dp into pixels at the current density, so every painter gets the
            // same pixel size.
            val size = DpSize(32.dp, 32.dp).toSize()

            val painters = remember {
                persistentListOf(
                    ShapePainter(color = ColorPalette.hereRed, shape = Shapes.Avatar.Star, size = size),
                    ShapePainter(
                        color = ColorPalette.hereYellow, shape = Shapes.Avatar.Triangle, size = size
                    ),
                    ShapePainter(color = ColorPalette.hereBlue, shape = Shapes.Avatar.Heart, size = size)
                )
            }

            // A fixed seed makes the random sequence, and so the preview, the same on every run.
            val deterministicSeed = 1234
            // Remembered so that recomposition keeps this spawner and its Random rather than
            // restarting the sequence.
            val spawner = remember {
                object : PerSecondParticleSpawner() {
                    private val random = Random(seed = deterministicSeed)
                    override val particlesPerSecond: Float get() = 100f
                    override fun ParticleSpawner.SpawnScope.spawnOne() {
                        // A value from the seeded generator, taken as degrees and shifted by -105
                        // degrees; the same angle feeds both the acceleration and the initial
                        // velocity.
                        val horizontalAngle = random.nextFloat(0f, 30f).degrees - 105.degrees
                        spawn(
                            painter = painters.random(random),
                            lifetimeMillis = 5000,
                            // bottom centre of the available space
                            position = space.run { Offset(width / 2f, height) },
                            acceleration = Offset(horizontalAngle, -20.dp.toPx()),
                            initialVelocity = Offset(horizontalAngle, 200.dp.toPx()),
                        )
                    }
                }
            }

            Box(
                modifier = Modifier.fillMaxSize().particles(spawner = spawner)
            )
        }
    }
}
