package fm.here.uicore.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.slack.circuit.backstack.NavDecoration
import com.slack.circuit.foundation.RecordContentProvider
import fm.here.core.data.immutableListOf
import fm.here.uicore.circuit.asPresentableScreenOrThrow
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * [NavDecoration] that renders navigation destinations from multiple [NavDecoration] at the same time.
 *
 * The top of the stack is [translucentDecoration].
 * It also displays the previous destination if it's not opaque.
 */
internal class UnifiedNavDecoration(pop: () -> Unit) : NavDecoration {

  private val opaqueDecoration = HereNavDecoration()
  private val translucentDecoration = TranslucentNavDecoration(pop)

  @Composable
  override fun <T> DecoratedContent(
    args: ImmutableList<T>,
    backStackDepth: Int,
    modifier: Modifier,
    content: @Composable (T) -> Unit
  ) {
    // Order within each half follows args. The cast throws if an element isn't a
    // RecordContentProvider, and only PresentationInfo.Screen destinations go to the opaque half.
    val (opaqueArgs, translucentArgs) = args.partition {
      (it as RecordContentProvider).record.screen
        .asPresentableScreenOrThrow().presentationInfo is PresentationInfo.Screen
    }

    // Children stack in order, so translucent destinations draw over opaque ones.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
      val opaqueScreens = opaqueArgs.toImmutableList()
      // Depth here is the opaque list's size, not the depth of the whole stack.
      opaqueDecoration.DecoratedContent(
        args = opaqueScreens,
        backStackDepth = opaqueScreens.size,
        modifier = Modifier.fillMaxSize(),
        content = content
      )

      // Make sure we have at least one element.
      // If there's no translucent screen on top, it's necessary to dispose the previous one.
      val translucentScreens = translucentArgs.ifEmpty {
        // The cast is unchecked, so content may receive FakeRecordContentProvider as a T.
        @Suppress("UNCHECKED_CAST")
        immutableListOf(FakeRecordContentProvider) as ImmutableList<T>
      }.toImmutableList()

      translucentDecoration.DecoratedContent(
        args = translucentScreens,
        backStackDepth = translucentScreens.size,
        modifier = Modifier.fillMaxSize(),
        content = content
      )
    }
  }

}
