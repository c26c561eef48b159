/*
 * Renders a red button with white "Stop screen sharing" text, forwarding taps to onClick and
 * leaving size and placement to the caller's modifier.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette

@Composable
internal fun StopSharingButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = Button(
    modifier = modifier,
    color = ColorPalette.hereRed,
    contentColor = ColorPalette.white,
    onClick = onClick,
) {
    Text("Stop screen sharing")
}
