/*
 * Renders a flat, clickable button. A Surface with zero elevation handles clicks, shape, border
 * and colors, and inside it a centered Row applies a fixed text style, a minimum size and padding
 * around the caller's content. When disabled, the background turns from transparent into a faint
 * tint of the content color.
 */
package fm.here.design.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.ProvideTextStyle

/**
 * Provided to the content through ProvideTextStyle, so any text inside picks it up unless the
 * content sets its own style.
 */
private val TextButtonStyle =
  TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W500, letterSpacing = 1.25.sp)

private val TextButtonContentPadding = PaddingValues(8.dp)

/**
 * The default interactionSource is remembered, so press state survives recomposition. Pass one in
 * to observe presses from outside.
 */
@Composable
fun TextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: Shape = RoundedCornerShape(12.dp),
    border: BorderStroke? = null,
    contentColor: Color = LocalContentColor.current,
    contentPadding: PaddingValues = TextButtonContentPadding,
    content: @Composable RowScope.() -> Unit
) {
  // The Button role goes on the caller's modifier with mergeDescendants = false, so child nodes
  // keep their own semantics.
  Surface(
      color =
          if (enabled) {
            Color.Transparent
          } else {
            // A disabled button shows its shape filled with the content color at the palette's
            // disabled alpha.
            contentColor.copy(alpha = ColorPalette.disabledAlpha)
          },
      contentColor = contentColor,
      onClick = onClick,
      modifier =
          modifier.semantics(mergeDescendants = false) { role = Role.Button },
      enabled = enabled,
      shape = shape,
      border = border,
      elevation = 0.dp,
      interactionSource = interactionSource) {
        ProvideTextStyle(TextButtonStyle) {
          // defaultMinSize comes before padding, so the 64 by 36 dp minimum includes the padding.
          // With the default 8 dp padding, the content area is at least 48 by 20 dp.
          Row(
              Modifier
                  .defaultMinSize(minWidth = 64.dp, minHeight = 36.dp)
                  .padding(contentPadding),
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically,
              content = content)
        }
      }
}
