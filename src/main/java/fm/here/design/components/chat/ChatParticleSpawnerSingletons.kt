/*
 * Animates coloured shapes spawned from the top edge by a ChatParticleSpawner and drawn over a
 * full-size Box through the particles modifier. The painters and the spawner are both remembered,
 * so they survive recomposition and the spawner keeps its running state. The painters list is
 * built first because the spawner takes it as input.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import fm.here.base.data.degrees
import fm.here.design.painter.ShapePainter
import fm.here.design.particles.particles
import fm.here.design.particles.Wave
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes

import kotlin.random.Random

import kotlinx.collections.immutable.persistentListOf

internal object ChatParticleSpawnerSingletons {
  internal val particle: @Composable () -> Unit = {
    val density = LocalDensity.current
    val size = density.run { DpSize(32.dp, 32.dp).toSize() }
    val painters = remember {
      persistentListOf(
        ShapePainter(ColorPalette.hereRed, Shapes.Avatar.Star, size = size),
        ShapePainter(ColorPalette.hereYellow, Shapes.Avatar.Triangle, size = size),
        ShapePainter(ColorPalette.hereBlue, Shapes.Avatar.Heart, size = size),
      )
    }
    val spawner = remember {

      // At 2 particles per second and a 10,000 ms lifetime, about 20 particles are alive once
      // spawning is steady; the fixed seed makes the random choices repeat in the same order on
      // each run.
      ChatParticleSpawner(
        direction = ChatParticleSpawner.SpawnEdge.Top,
        scale = 0.75f..1.25f,
        spin = 10.degrees..20.degrees,
        velocity = 48.dp..54.dp,
        acceleration = DpOffset(0.dp, 4.dp),
        lifetimeMillis = 10_000L,
        particlesPerSecond = 2f,
        wave = Wave(force = DpOffset(40.dp, 0.dp), frequencyHz = 0.1f),
        painters = painters,
        random = Random(666555444333222111L),
      )
    }
    Box(
      modifier = Modifier
        .fillMaxSize()
        .particles(spawner)
    )
  }
}
