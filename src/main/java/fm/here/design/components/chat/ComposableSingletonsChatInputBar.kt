/*
 * Holds three icon lambdas, each created once in this object and reused wherever referenced,
 * drawing chevron-right, GIF and gallery icons from the theme.
 */
package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import fm.here.design.components.Icon
import fm.here.design.theme.Icons

internal object ComposableSingletonsChatInputBar {
  /**
   * Every icon here passes a null content description, so these lambdas supply no text label of
   * their own.
   */
  internal val chevronRightIcon = composableLambdaInstance(27859053, false) @Composable {
      Icon(
          painter = Icons.chevronRight,
          contentDescription = null,
      )
  }

  internal val gifIcon = composableLambdaInstance(-1642163741, false) @Composable {
      Icon(
          painter = Icons.gif,
          contentDescription = null,
      )
  }

  internal val galleryIcon = composableLambdaInstance(2067317594, false) @Composable {
      Icon(
          painter = Icons.gallery,
          contentDescription = null,
      )
  }
}
