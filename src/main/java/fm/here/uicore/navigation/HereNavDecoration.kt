/*
 * Animates navigation between back-stack snapshots in Compose. Each time the record list changes,
 * AnimatedContent compares the old and new lists from the root end to pick a slide or a crossfade,
 * and keys the animation on the top record. Only that top record is drawn, inside a clipping box
 * that also dismisses the keyboard on tap. All transitions share one 300 ms ease-out tween.
 */
package fm.here.uicore.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.EaseOutExpo
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds

import com.slack.circuit.backstack.NavDecoration

import fm.here.design.theme.ColorPalette
import fm.here.uicore.util.tapToDismissKeyboard

import kotlinx.collections.immutable.ImmutableList

/**
 * Custom [NavDecoration] to add slide animations for forward/backward navigation.
 */
internal class HereNavDecoration : NavDecoration {

  @Composable
  override fun <T> DecoratedContent(
    args: ImmutableList<T>,
    backStackDepth: Int,
    modifier: Modifier,
    content: @Composable (T) -> Unit,
  ) {
    // The dark background sits behind the whole animated container, so it shows through wherever
    // sliding content has moved away.
    val decoratedModifier = modifier.background(ColorPalette.darkPurple)
    // Keyed on this decoration instance, so the same transition lambda is reused across
    // recompositions.
    val specifyTransition: AnimatedContentTransitionScope<ImmutableList<T>>.() -> ContentTransform =
      remember(this) {
        {
          // Index 0 is the top record, so reversing the lists compares them from the root; for
          // example [B, A] to [C, B, A] gives reversed [A, B] and [A, B, C], so 2 shared records.
          val commonRootRecords =
            initialState
              .asReversed()
              .asSequence()
              .zip(targetState.asReversed().asSequence())
              .takeWhile { (initial, target) -> initial == target }
              .count()
          val transitionType =
            when {
              // No shared root records: the root itself is replaced, so crossfade.
              commonRootRecords == 0 -> TransitionType.RootReplace
              // Push when the target has records beyond the shared root part: [B, A] to [C, B, A]
              // has 3 > 2, and replacing the top ([B, A] to [C, A]) has 2 > 1, so both slide
              // forward. [C, B, A] to [B, A] has 2, not more than 2, so it is a Pop.
              targetState.size > commonRootRecords -> TransitionType.Push
              else -> TransitionType.Pop
            }
          when (transitionType) {
            TransitionType.Push ->
              slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Start,
                animationSpec = spec(),
              ) togetherWith
                slideOutOfContainer(
                  AnimatedContentTransitionScope.SlideDirection.Start,
                  animationSpec = spec(),
                )

            TransitionType.Pop ->
              slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.End,
                animationSpec = spec(),
              ) togetherWith
                slideOutOfContainer(
                  AnimatedContentTransitionScope.SlideDirection.End,
                  animationSpec = spec(),
                )

            TransitionType.RootReplace ->
              fadeIn(animationSpec = spec()) togetherWith fadeOut(animationSpec = spec())
          } using SizeTransform(clip = false)
        }
      }
    // Animating is keyed on the top record, so a new list with the same top record swaps content
    // without a transition.
    val contentKey: (ImmutableList<T>) -> Any? = remember { { it.first() } }
    AnimatedContent(
      targetState = args,
      modifier = decoratedModifier,
      transitionSpec = specifyTransition,
      label = "HereNavDecoration",
      contentKey = contentKey,
    ) {
      // Box with clipToBounds prevents abandoned animated content from spilling over the screen.
      Box(
        modifier = Modifier.tapToDismissKeyboard().clipToBounds(),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = true,
      ) {
        // Only the top record is rendered; the rest of the list serves just to choose the
        // transition.
        content(it.first())
      }
    }
  }

  /**
   * Generic so the same timing fits both the slide offsets and the fade alphas.
   */
  private fun <T> spec() = tween<T>(durationMillis = DurationMillis, easing = EaseOutExpo)

  companion object {
    const val DurationMillis = 300
  }
}
