/*
 * Holds one shared preview lambda that renders ChatImage with a null source URL, so no image
 * address is supplied.
 */
package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsChatImage {
  internal val chatImagePreview = composableLambdaInstance(449827869, false) @Composable {
      ChatImage(
          sourceUrl = null,
      )
  }
}
