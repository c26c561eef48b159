package fm.here.design.util

import androidx.compose.animation.VectorConverter
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Returns a [State] object whose value is based on the current [PagerState]'s fraction
 */
@Composable
fun PagerState.animateDpForPageAsState(
  targetValueByPage: (page: Int) -> Dp,
): State<Dp> = animateValueForPageAsState(Dp.VectorConverter, targetValueByPage)

/**
 * Returns a [State] object whose value is based on the current [PagerState]'s fraction
 */
@Composable
fun PagerState.animateColorForPageAsState(
  targetValueByPage: (page: Int) -> Color
): State<Color> {
  // Interpolate in the color space of the current page's color
  val colorSpace = targetValueByPage.invoke(currentPage).colorSpace
  // Rebuilt only when the current page's color space changes; neighbouring pages are converted
  // into that space while interpolating.
  val typeConverter = remember(colorSpace) { Color.VectorConverter(colorSpace) }
  return animateValueForPageAsState(typeConverter, targetValueByPage)
}

/**
 * Returns a [State] object whose value is based on the current [PagerState]'s fraction
 */
@Composable
fun <T, V : AnimationVector> PagerState.animateValueForPageAsState(
  typeConverter: TwoWayConverter<T, V>,
  targetValueByPage: (page: Int) -> T,
): State<T> {
  // The derived state below is remembered once, so it reads these holders to pick up the latest
  // converter and lambda without being recreated.
  val currentTypeConverter = rememberUpdatedState(typeConverter)
  val currentTargetValueByPage = rememberUpdatedState(targetValueByPage)

  return remember {
    derivedStateOf {
      val currentPageFraction = getCurrentPageFraction()
      // Example: page 2 with offset 0.25 gives 2.25, so floor 2, ceil 3, fraction 0.25. A settled
      // page 2.0 gives floor = ceil = 2, and the value is that page's own target.
      val currentPageFloor = floor(currentPageFraction).roundToInt()
      val currentPageCeil = ceil(currentPageFraction).roundToInt()
      val fractionBetweenPages = (currentPageFraction - currentPageFloor).coerceIn(0f, 1f)

      // The tween length only sets a time scale. With linear easing, the value is a straight
      // interpolation by the page fraction.
      val animation = TargetBasedAnimation(
        animationSpec = tween(10_000, easing = LinearEasing),
        typeConverter = currentTypeConverter.value,
        initialValue = currentTargetValueByPage.value(currentPageFloor),
        targetValue = currentTargetValueByPage.value(currentPageCeil),
      )

      // Example: fraction 0.25 plays 2.5 s of the 10 s tween.
      val playtimeNanos = (animation.durationNanos * fractionBetweenPages).toLong()
      animation.getValueFromNanos(playtimeNanos)
    }
  }
}

/**
 * Current page plus the offset fraction towards the next page
 */
private fun PagerState.getCurrentPageFraction(): Float = currentPage + currentPageOffsetFraction
