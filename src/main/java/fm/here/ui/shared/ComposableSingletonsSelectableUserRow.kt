/*
 * Supplies a shared composable that shows a confirm icon when its flag is true and an add icon
 * otherwise.
 */
package fm.here.ui.shared

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import fm.here.design.components.Icon
import fm.here.design.theme.Icons

/**
 * The AnimatedContentScope argument is ignored, and both icons pass a null content description.
 */
internal val selectedIconLambda: @Composable (AnimatedContentScope, Boolean) -> Unit = { _, selected ->
  if (selected) {
    Icon(painter = Icons.confirm, contentDescription = null)
  } else {
    Icon(painter = Icons.add, contentDescription = null)
  }
}
