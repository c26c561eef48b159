/*
 * Renders a round icon button for the chat input, whose circle animates between an accent color
 * and gray as the enabled flag flips. The content color is published through LocalContentColor and
 * read back to tint the icon. A preview shows the disabled state on a dark surface.
 */
package fm.here.design.components.chat

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface

@Composable fun ChatActionButton(
  icon: Painter,
  enabled: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  backgroundColor: Color = ColorPalette.herePurple,
  contentColor: Color = ColorPalette.white,
) {
  CompositionLocalProvider(LocalContentColor provides contentColor) {
    // The touch target is at least 48 by 48 dp, while the visible circle is only 32 dp. The click
    // label announces the action as send to accessibility services.
    Box(
      modifier.sizeIn(48.dp, 48.dp).clickable(
        enabled = enabled,
        onClickLabel = "send",
        role = Role.Button,
        onClick = onClick,
      ),
      contentAlignment = Alignment.Center,
    ) {
      // ContentScale.None draws the painter at its own size and centred, so an icon larger than 32
      // dp is cropped rather than scaled.
      Image(
        icon, null,
        Modifier.size(32.dp).background(
          animateColorAsState(if (enabled) backgroundColor else ColorPalette.hereGray, label = "chat send button").value,
          CircleShape,
        ),
        alignment = Alignment.Center,
        contentScale = ContentScale.None,
        colorFilter = ColorFilter.tint(LocalContentColor.current),
      )
    }
  }
}

@Preview @Composable fun ChatActionButtonPreview() = PreviewSurface(
  color = ColorPalette.darkPurple,
  padding = 8.dp,
) {
  ChatActionButton(Icons.sendChat, false, onClick = {})
}
