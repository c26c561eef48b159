/*
 * Shows a circular camera toggle whose color, icon, checked flag and enabled flag all follow a
 * VideoButtonState. Disabled is gray and not enabled, and Off is red. On is emerald when the
 * network is GOOD and yellow otherwise. A preview renders the Off state.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.animation.animateColorAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.core.features.room.data.NetworkState
import fm.here.design.components.Icon
import fm.here.design.components.ToggleCircleButton
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface

@Composable
internal fun VideoButton(
    state: VideoButtonState,
    onClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
  // The color animates from its previous target, so switching states fades instead of jumping;
  // label names the animation in tooling.
  val videoBackground by
      animateColorAsState(
          targetValue =
              when (state) {
                is VideoButtonState.Disabled -> ColorPalette.hereGray
                is VideoButtonState.Off -> ColorPalette.hereRed
                is VideoButtonState.On ->
                    when (state.networkState) {
                      // Every NetworkState other than GOOD shows yellow while video is on.
                      NetworkState.GOOD -> ColorPalette.hereEmerald
                      else -> ColorPalette.hereYellow
                    }
              },
          label = "videoBackground",
      )
  // onCheckedChange receives the toggled value, which is passed straight to onClick.
  ToggleCircleButton(
      modifier = modifier,
      checked = state is VideoButtonState.On,
      onCheckedChange = onClick,
      backgroundColor = videoBackground,
      enabled = state !is VideoButtonState.Disabled,
  ) {
    // The camera-on icon appears only in the On state; Off and Disabled both show the camera-off
    // icon.
    Icon(
        painter = if (state is VideoButtonState.On) Icons.cameraOn else Icons.cameraOff,
        contentDescription = null,
    )
  }
}

@Preview
@Composable
private fun VideoButtonPreview() =
    PreviewSurface(padding = 16.dp) {
      VideoButton(state = VideoButtonState.Off, onClick = {})
    }
