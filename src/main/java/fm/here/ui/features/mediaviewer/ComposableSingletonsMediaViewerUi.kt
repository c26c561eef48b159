/*
 * Holds composable lambdas as shared fields, so callers reuse one instance instead of building a
 * new lambda on each composition. The top-bar lambda reads the empty row lambda when it runs and
 * passes it to TopBar as its content.
 */
package fm.here.ui.features.mediaviewer

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fm.here.design.components.Icon
import fm.here.design.components.TopBar
import fm.here.design.theme.Icons

internal object ComposableSingletonsMediaViewerUi {
  @JvmField
  val emptyContent: @Composable () -> Unit = {}


  @JvmField
  val closeIcon: @Composable () -> Unit = {
    Icon(
      painter = Icons.clear,
      contentDescription = null,
      modifier = Modifier.size(28.dp)
    )
  }


  @JvmField
  val emptyRowContent: @Composable RowScope.() -> Unit = {}


  /**
   * The caller supplies the padding, so the insets are decided where the bar is placed.
   */
  @JvmField
  val emptyTopBar: @Composable (PaddingValues) -> Unit = { contentPadding ->
    TopBar(modifier = Modifier.padding(contentPadding), content = emptyRowContent)
  }
}
