/*
 * Shows a round hand-gesture button whose picture is chosen by the HandType passed in. The button
 * keeps a fixed 48dp footprint where the joystick indicator and tool modifiers act. The picture
 * inside animates to 56dp when selected and grows upward from the bottom edge. getIcon picks one
 * image per hand type, and a preview renders the unselected Rock button.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.core.features.room.data.RoomEvent.HandPosition.HandType
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Images
import fm.here.design.theme.PreviewSurface

@Composable
fun HeadHandsButton(
  joystickToolState: JoystickToolState,
  type: HandType,
  selected: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  val scaledSize by animateDpAsState(
    targetValue = if (selected) 56.dp else 48.dp,
    label = "size"
  )
  // Order matters here: the 48dp slot is fixed before the joystick modifiers, so their area never
  // changes. Unbounded wrapContentSize then lets the 56dp selected image overflow the slot, by 4dp
  // on each side and 8dp above, without moving neighbouring elements.
  Box(
    modifier = modifier
      .size(48.dp)
      .joystickIndicator(joystickToolState)
      .joystickTool(joystickToolState, onClick)
      .wrapContentSize(Alignment.BottomCenter, unbounded = true)
      .size(scaledSize)
  ) {
    // The image fills the animated box and is cropped to a circle with a white border.
    Image(
      modifier = Modifier
        .matchParentSize()
        .border(2.dp, ColorPalette.white, CircleShape)
        .clip(CircleShape),
      alignment = Alignment.Center,
      contentScale = ContentScale.Crop,
      painter = getIcon(type),
      contentDescription = null
    )
  }
}

@Composable
private fun getIcon(headHand: HandType) = when (headHand) {
  HandType.Rock -> Images.handRockButton
  HandType.Paper -> Images.handPaperButton
  HandType.Scissors -> Images.handScissorsButton
  HandType.MiddleFinger -> Images.handMiddleFingerButton
  HandType.Mitten -> Images.handMittenButton
}

@Preview
@Composable
private fun HeadHandsButtonPreview() {
  PreviewSurface(padding = 16.dp) {
    HeadHandsButton(
      joystickToolState = JoystickToolState(),
      type = HandType.Rock,
      selected = false,
      onClick = { }
    )
  }
}
