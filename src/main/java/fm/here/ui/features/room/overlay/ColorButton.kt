/*
 * Draws a circular color swatch button: a CircleButton on a faint white background holding a small
 * colored dot. When it is selected, the outer button gets a white ring and the dot springs from
 * 16dp to 20dp. A preview shows the unselected state in red.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.CircleButton
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
fun ColorButton(
  color: Color,
  selected: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  CircleButton(
    onClick = onClick,
    modifier = if (selected) modifier.border(2.dp, ColorPalette.white, CircleShape) else modifier,
    backgroundColor = ColorPalette.faintWhite
  ) {
    // The high-bouncy spring makes the dot overshoot slightly before it settles whenever the
    // selection toggles.
    val size by animateDpAsState(
      targetValue = if (selected) 20.dp else 16.dp,
      animationSpec = spring(Spring.DampingRatioHighBouncy),
      label = "size"
    )
    Box(
      modifier = Modifier
        .size(size)
        .border(2.dp, ColorPalette.white, CircleShape)
        .background(color, CircleShape)
        .clip(CircleShape)
    )
  }
}

@Preview
@Composable
private fun ColorButtonPreview() {
  PreviewSurface(padding = 16.dp) {
    ColorButton(
      selected = false,
      color = Color.Red,
      onClick = { }
    )
  }
}
