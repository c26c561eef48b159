/*
 * Builds the room's tools dropdown, where each item either routes a click to the caller or blocks
 * it with a dialog. Six content items check membersCanAddContent: when it is true, the item closes
 * the menu through onDismissRequest and then sends its Room.Event through send; when it is false,
 * the menu stays open and the shared forbidden dialog shows that item's message. Draw and settings
 * skip the check and always close the menu before acting. RoomTool draws every row, so all items
 * share one icon, label and font style.
 */
package fm.here.ui.features.room.overlay.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.ForbiddenDialog
import fm.here.design.components.HorizontalDivider
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.rememberForbiddenDialogState
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Colors
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.R
import fm.here.ui.features.room.Room

/**
 * Of the eight items, membersCanAddContent gates six (media player, decor, screenshare, artboard,
 * image and GIF); it has no effect on draw or settings.
 */
@Composable
fun RoomToolsMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    onDrawSelected: () -> Unit,
    membersCanAddContent: Boolean,
    send: (Room.Event) -> Unit
) {
    // One remembered dialog state serves every gated item, so a blocked click from any row opens
    // the same dialog with a different message.
    val forbiddenDialogState = rememberForbiddenDialogState()
    // The dialog is composed outside the menu's content lambda, so it is composed whatever the
    // value of expanded is.
    ForbiddenDialog(state = forbiddenDialogState)

    DropdownMenu(expanded, onDismissRequest) {
        // Text shown by the forbidden dialog when members may not add this content
        val addMediaPlayerText = stringResource(R.string.room_tool_add_mediaplayer)
        RoomTool(
            icon = Icons.mediaPlayer,
            text = stringResource(R.string.room_tool_mediaplayer),
            tint = Colors.Room.Tools.mediaPlayerButton,
            onClick = {
                if (membersCanAddContent) {
                    // The menu is dismissed before the event is sent, and only in the allowed
                    // branch; the blocked branch leaves the menu open beneath the dialog.
                    onDismissRequest()
                    send(Room.Event.OnAddMediaPlayerClick)
                } else {
                    forbiddenDialogState.show(addMediaPlayerText)
                }
            }
        )

        // Each message is read here because stringResource is composable and cannot be called from
        // inside the plain onClick lambda; the lambda captures the resolved string.
        val addDecorText = stringResource(R.string.room_tool_add_decor)
        RoomTool(
            icon = Icons.decor,
            text = stringResource(R.string.room_tool_decor),
            tint = Colors.Room.Tools.roomDecorButton,
            onClick = {
                if (membersCanAddContent) {
                    onDismissRequest()
                    send(Room.Event.OpenDecorPicker)
                } else {
                    forbiddenDialogState.show(addDecorText)
                }
            }
        )

        val addScreenshareText = stringResource(R.string.room_tool_add_screenshare)
        RoomTool(
            icon = Icons.shareScreen,
            text = stringResource(R.string.room_tool_screenshare),
            tint = Colors.Room.Tools.screenshareButton,
            onClick = {
                if (membersCanAddContent) {
                    onDismissRequest()
                    // This item sends the same toggle event on every allowed click and tracks no
                    // sharing state of its own, so starting or stopping is decided by whoever
                    // handles the event.
                    send(Room.Event.ToggleScreenshare)
                } else {
                    forbiddenDialogState.show(addScreenshareText)
                }
            }
        )

        val addArtboardText = stringResource(R.string.room_tool_add_artboard)
        RoomTool(
            icon = Icons.artboard,
            text = stringResource(R.string.room_tool_artboard),
            tint = Colors.Room.Tools.artboardButton,
            onClick = {
                if (membersCanAddContent) {
                    onDismissRequest()
                    send(Room.Event.OnAddArtboardClick)
                } else {
                    forbiddenDialogState.show(addArtboardText)
                }
            }
        )

        // Drawing is not gated and sends no Room.Event; it hands control to the caller through
        // onDrawSelected after closing the menu.
        RoomTool(
            icon = Icons.draw,
            text = stringResource(R.string.room_tool_draw),
            tint = Colors.Room.Tools.drawButton,
            onClick = {
                onDismissRequest()
                onDrawSelected()
            }
        )

        val addImageText = stringResource(R.string.room_tool_add_image)
        RoomTool(
            icon = Icons.gallery,
            text = stringResource(R.string.room_tool_image),
            tint = Colors.Room.Tools.cameraRollButton,
            onClick = {
                if (membersCanAddContent) {
                    onDismissRequest()
                    send(Room.Event.OpenImagePicker)
                } else {
                    forbiddenDialogState.show(addImageText)
                }
            }
        )

        val addGifText = stringResource(R.string.room_tool_add_gif)
        RoomTool(
            icon = Icons.gif,
            text = stringResource(R.string.room_tool_gif),
            tint = Colors.Room.Tools.gifButton,
            onClick = {
                if (membersCanAddContent) {
                    onDismissRequest()
                    send(Room.Event.OpenGifPicker)
                } else {
                    forbiddenDialogState.show(addGifText)
                }
            }
        )

        val dividerColor = ColorPalette.white
        // The 16dp horizontal padding insets the 2dp white line from the menu edges, and the pill
        // clip rounds its ends; it separates the content tools from settings.
        HorizontalDivider(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .clip(Shapes.pill),
            color = dividerColor,
            thickness = 2.dp
        )

        // Settings is always reachable, whether or not members may add content.
        RoomTool(
            icon = Icons.settings,
            text = stringResource(R.string.room_tool_settings),
            tint = ColorPalette.white,
            onClick = {
                onDismissRequest()
                send(Room.Event.OnRoomSettingsClick)
            }
        )
    }
}

/**
 * The label string also serves as the icon's content description, so each row's text and
 * accessible name stay the same.
 */
@Composable
private fun RoomTool(
    icon: Painter,
    text: String,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    DropdownMenuItem(
        leadingIcon = {
            Icon(icon, text, tint = tint)
        },
        text = {
            Text(text, fontSize = 14.sp, fontWeight = FontWeight.W700)
        },
        onClick = onClick,
        modifier = modifier
    )
}

@Preview
@Composable
private fun RoomToolsMenuPreview() {
    PreviewSurface {
    }
}
