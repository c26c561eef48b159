/*
 * Turns one SpawnParameters event into a random batch of particles on a spawner scope. create
 * fixes the count, shape set and color source for the batch, then newParticle randomizes speed,
 * heading, lifetime, position, rotation and spin for each particle and hands them to spawn. The
 * gravity flag switches between larger, faster bursts headed around -90 degrees and smaller,
 * slower ones in any direction. The passed Random drives every random choice here.
 */
package fm.here.ui.shared.particles

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import fm.here.base.data.degrees
import fm.here.base.util.nextFloat
import fm.here.design.painter.PathPainter
import fm.here.design.particles.ParticleSpawner
import fm.here.uibase.data.PxDensity
import fm.here.uibase.util.Offset
import fm.here.uibase.util.nextDp
import fm.here.uibase.util.toPx
import kotlin.random.Random
import kotlin.random.nextInt

internal object ParticleFactory {

  fun create(scope: ParticleSpawner.SpawnScope, event: SpawnParameters, random: Random) {
    // An explicit range wins. nextInt(range) is inclusive, so 10..20 yields 10 to 20 particles,
    // and an empty range makes it throw.
    val count =
      event.count ?: if (event.gravity) 10..20 else 5..10
    val shapes = ParticleShapes.from(event.shapes, event.gravity)
    val colorFactory = ColorFactory.from(event.colors, event.gravity, random)
    repeat(random.nextInt(count)) {
      val painter = PathPainter(colorFactory.nextColor(), shapes.random(random))
      newParticle(scope, painter, event.rectangle, event.gravity, random)
    }
  }

  private fun newParticle(
    scope: ParticleSpawner.SpawnScope,
    painter: Painter,
    rectangle: DpRect,
    gravity: Boolean,
    random: Random,
  ) {
    // Gravity particles move at 300 to 600 dp, others at 100 to 200 dp, converted to px at spawn.
    val velocity =
      if (gravity) random.nextDp(300.dp, 600.dp) else random.nextDp(100.dp, 200.dp)
    // With gravity, the heading is -90 plus or minus 35 to 45, roughly -135 to -45. Without it,
    // any angle is possible.
    val direction =
      (if (gravity) skew(random, -90F, random.nextFloat(35F, 45F))
      else random.nextFloat(0F, 360F)).degrees
    // Lifetime is 1000 to 1999, read as milliseconds where the spin divides it by 1000.
    val lifetime = random.nextLong(1000L, 2000L)
    // An empty span along an axis places the particle on the rectangle's edge.
    val position = DpOffset(
      x = with(rectangle) { if (left < right) random.nextDp(left, right) else left },
      y = with(rectangle) { if (top < bottom) random.nextDp(top, bottom) else top },
    )
    val positionPx = position.toPx(scope.density)
    val rotation = random.nextFloat(0F, 360F).degrees

    // with(scope) converts dp using the scope's density. Spin is rotation over lifetime in
    // seconds: 180 over 1500 gives 120.
    scope.spawn(
      painter,
      lifetime,
      positionPx,
      Offset.Zero,
      with(scope) { (if (gravity) skew(random, 0.8F.dp, 0.16F.dp) else random.nextDp(0.4F.dp, 1.2F.dp)).toPx() },
      (rotation / (lifetime / 1000F)),
      rotation,
      Offset(direction, with(scope) { velocity.toPx() }),
    )
  }

  /**
   * Gives one color per particle. A batch uses one factory, chosen once in from.
   */
  private interface ColorFactory {

    fun nextColor(): Color

    class Options(private val options: List<Color>, private val random: Random) : ColorFactory {
      override fun nextColor(): Color = options.random(random)
    }

    class Confetti(private val random: Random) : ColorFactory {
      override fun nextColor(): Color = Color.hsl(random.nextFloat(0F, 360F), 1F, 0.7F)
    }

    class Sparkles(random: Random) : ColorFactory {
      /**
       * Because this is lazy, lightness is drawn on the first call only, so every sparkle in a
       * batch shares one color.
       */
      private val color by lazy {
        Color.hsl(50F, 1F, random.nextFloat(0.55F, 0.85F))
      }

      override fun nextColor(): Color = color
    }

    companion object {
      fun from(colors: List<Color>?, gravity: Boolean, random: Random = Random): ColorFactory {
        return when {
          // A null or empty list falls through to the gravity choice.
          colors?.isNotEmpty() == true -> Options(colors, random)
          gravity -> Confetti(random)
          else -> Sparkles(random)
        }
      }
    }
  }
}
