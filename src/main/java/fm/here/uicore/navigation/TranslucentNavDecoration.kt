package fm.here.uicore.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.slack.circuit.backstack.NavDecoration
import com.slack.circuit.foundation.RecordContentProvider
import fm.here.uicore.circuit.asPresentableScreenOrThrow
import kotlinx.collections.immutable.ImmutableList

/**
 * The same onHidden is handed to every sheet and overlay, so it cannot tell which entry was
 * hidden.
 */
class TranslucentNavDecoration(
    val onHidden: () -> Unit
) : NavDecoration {
    @Composable
    override fun <T> DecoratedContent(
        args: ImmutableList<T>,
        backStackDepth: Int,
        modifier: Modifier,
        content: @Composable (T) -> Unit
    ) {
        // propagateMinConstraints makes each stacked entry fill the whole box.
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true
        ) {
            // Topmost entry first; the fake root record is never drawn.
            args.reversed().filter {  (it as RecordContentProvider<*>).record !is FakeRootRecord}.forEach { screen ->
                key(screen){
                    // Computed once per entry and kept across recompositions; an entry that is not
                    // a RecordContentProvider gives null.
                    val info = remember(screen) {
                        val provider= (screen as? RecordContentProvider<*>) ?: return@remember null
                        provider.record.screen.asPresentableScreenOrThrow().presentationInfo
                    }

                    // Only Sheet and Overlay are drawn; null or any other presentation info fails
                    // during composition.
                    when (info) {
                        is PresentationInfo.Sheet -> {
                            HereNavSheet(
                                detentSet = info.origin,
                                onHidden = onHidden,
                                showScrim = info.showScrim
                            ) {
                                content(screen)
                            }
                        }
                        is PresentationInfo.Overlay -> {
                                HereNavOverlay(onHidden) {
                                    content(screen)
                                }
                        }
                        else -> {
                            error("unsupported info")
                        }
                    }
                }
            }
        }
    }
}
