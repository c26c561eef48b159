package fm.here.ui.features.room.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.painter.Painter
import fm.here.base.data.Angle
import fm.here.core.data.BpOffset
import fm.here.core.data.bp
import kotlin.math.sin

/**
 * A reaction thrown from [offset] to [destination]: it flies there in an arc, then pops when it
 * hits something ([doesHit]) or fades where it lands.
 */
class RoomReactionDirectedState(
  override val id: String,
  override val reaction: Painter,
  override val offset: BpOffset,
  val destination: BpOffset,
  val doesHit: Boolean,
) : RoomReaction {
  /** 0 at the start of the flight, 1 on arrival. */
  private val flight = Animatable(0f)

  /** 0 on arrival, 1 once the reaction has gone. */
  private val landing = Animatable(0f)

  override val rotation: Angle
    get() = Angle.Zero

  override val scale: Float
    get() = if (doesHit) 1f + landing.value else 1f

  override val alpha: Float
    get() = 1f - landing.value

  override val translate: BpOffset
    get() {
      val progress = flight.value
      // The arc peaks at a fifth of the distance above the straight line, halfway there.
      val dx = destination.x.value - offset.x.value
      val dy = destination.y.value - offset.y.value
      val arc = sin(progress * Math.PI).toFloat() * ArcHeight * (kotlin.math.abs(dx) + kotlin.math.abs(dy))
      return BpOffset((dx * progress).bp, (dy * progress - arc).bp)
    }

  override suspend fun animate() {
    flight.animateTo(1f, tween(FlightMillis, easing = FastOutSlowInEasing))
    landing.animateTo(1f, tween(if (doesHit) HitMillis else FadeMillis, easing = LinearEasing))
  }

  private companion object {
    const val FlightMillis = 800
    const val HitMillis = 250
    const val FadeMillis = 1000
    const val ArcHeight = 0.2f
  }
}
