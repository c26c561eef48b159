package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.base.data.degrees
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.profile.UserProfileManager.Companion.DefaultColor
import fm.here.core.features.room.data.NetworkState
import fm.here.design.components.Text
import fm.here.design.components.profile.Mood
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.room.canvas.layout.RoomElementPreview

// Preview of the camera element in its clip shapes, mirrored, audio and network states,
// laid out in a row of columns.
@Composable
private fun CameraElementPreview(element: BoardElement.Camera) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text("rectangle:")
            // The element is passed unchanged, so this entry shows the rectangle only if the
            // caller's element already has a rectangle clipType. The other entries override
            // clipType explicitly.
            RoomElementPreview(element) {
                // The trailing lambda returns a copy of its receiver with only the named fields
                // replaced.
                copy(
                    iconColor = DefaultColor.Green.color,
                    displayName = "R",
                )
            }
            Text("circle:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE)
            ) {
                copy(
                    iconColor = DefaultColor.Lime.color,
                    displayName = "C",
                )
            }
            Text("triangle:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.TRIANGLE)
            ) {
                copy(
                    iconColor = DefaultColor.Magenta.color,
                    displayName = "T",
                )
            }
            Text("hexagon:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.HEXAGON)
            ) {
                // Every shape gets a distinct one-letter name; hexagon uses X because H already
                // labels the heart.
                copy(
                    iconColor = DefaultColor.Orange.color,
                    displayName = "X",
                )
            }
            Text("star:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.STAR)
            ) {
                copy(
                    iconColor = DefaultColor.Seafoam.color,
                    displayName = "S",
                )
            }
            Text("heart:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.HEART)
            ) {
                copy(
                    iconColor = DefaultColor.Violet.color,
                    displayName = "H",
                )
            }
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text("mirrored:")
            // Only mirroring changes; clipType stays as the caller supplied it.
            RoomElementPreview(element.copy(mirrored = true)) {
                copy(
                    iconColor = DefaultColor.Yellow.color,
                    displayName = "R",
                )
            }
            Text("75\u00ba:")
            RoomElementPreview(
                element.copy(
                    angleDegrees = 75.degrees,
                    mirrored = true,
                    clipType = BoardElement.ClipType.CIRCLE,
                )
            ) {
                // No iconColor is given here, so the receiver keeps its own.
                copy(displayName = "C")
            }
            Text("Mood:")
            Spacer(Modifier.height(50.dp))
            RoomElementPreview(
                element.copy(
                    clipType = BoardElement.ClipType.CIRCLE
                )
            ) {
                copy(
                    displayName = "M",
                    mood = Mood(
                        text = "Feeling Moody",
                        theme = Mood.Theme(
                            Mood.Theme.Colors(
                                textColor = ColorPalette.White,
                                backgroundColor = ColorPalette.HereEmerald,
                            ),
                            null,
                        ),
                    ),
                )
            }
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text("audio 0:")
            // audioLevel is left at the parameter's default; the label calls it 0. The three audio
            // entries step through 0, 0.5 and 1.
            RoomElementPreview(element, audioEnabled = true) {
                copy(displayName = "0")
            }
            Text("audio \u00bd:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                audioLevel = 0.5f,
                audioEnabled = true,
            ) {
                copy(displayName = "\u00bd")
            }
            Text("audio 1:")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.TRIANGLE),
                audioLevel = 1f,
                audioEnabled = true,
            ) {
                copy(displayName = "1")
            }
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            // All network entries use a circle clip, so only networkState differs between them;
            // showNetworkState is set on each one.
            Text("Good")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                showNetworkState = true,
                networkState = NetworkState.GOOD
            ) {
                copy(displayName = "G")
            }
            Text("Poor")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                showNetworkState = true,
                networkState = NetworkState.POOR
            ) {
                copy(displayName = "B")
            }
            Spacer(Modifier.height(48.dp))
            Text("Critical")
            RoomElementPreview(
                element.copy(clipType = BoardElement.ClipType.CIRCLE),
                showNetworkState = true,
                networkState = NetworkState.CRITICAL
            ) {
                copy(displayName = "C")
            }
            Spacer(Modifier.height(48.dp))
        }
    }
}
