/*
 * Draws the group bouncer screen as a fixed-height, full-width purple panel with a centered alien
 * illustration, and offers a design-time preview that renders the empty state.
 */
package fm.here.ui.features.groups

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.FatAliens
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
public fun GroupBouncerContent(state: GroupBouncer.State, modifier: Modifier = Modifier) {
  // Height and width are applied before the background, so the purple fills exactly the 500dp by
  // full-width box.
  Box(
    modifier
      .height(500.dp)
      .fillMaxWidth()
      .background(ColorPalette.halfPurple)
      .consumeContentPadding(),
    contentAlignment = Alignment.TopStart,
  ) {
    // Center alignment overrides the box's TopStart default for this child, and the 68dp minimum
    // height lets it grow taller.
    FatAliens(
      Modifier
        .width(168.dp)
        .heightIn(min = 68.dp)
        .align(Alignment.Center),
    )
  }
}

@Composable
@Preview
public fun GroupBouncerContentPreview() {
  PreviewSurface {
    // The empty state needs no fixture data.
    GroupBouncerContent(GroupBouncer.State.EMPTY)
  }
}
