/*
 * Renders the edit-room sheet from an EditRoom.State and turns each user action into an
 * EditRoom.Event passed to state.send. Only a remembered scroll state is kept locally. EditRoomUi
 * is the Circuit entry point and forwards to EditRoomContent, which the preview also calls with
 * the empty state. The content shows a square background preview, a name field and two switches,
 * with the save button pinned in the bottom bar. While state.isSaving is true, the name field, the
 * lock switch and the save button are disabled.
 */
package fm.here.ui.features.room

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Button
import fm.here.design.components.buttonV1SizeModifier
import fm.here.design.components.EditButton
import fm.here.design.components.Scaffold
import fm.here.design.components.SwitchRow
import fm.here.design.components.TextField
import fm.here.design.media.Image
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.createroom.RoomLockSwitchRow
import fm.here.ui.features.createroom.roomSwitchRowTextStyle
import fm.here.uicore.util.consumeTaps

object EditRoomUi : Ui<EditRoom.State> {
    @Composable
    override fun Content(
        state: EditRoom.State,
        modifier: Modifier,
    ) {
        EditRoomContent(
            state = state,
            modifier = modifier,
        )
    }
}

@Composable
private fun EditRoomContent(
    state: EditRoom.State,
    modifier: Modifier = Modifier,
) {
    // Everything inside is drawn under LightTheme, with an explicit white background and dark
    // purple content colour.
    LightTheme {
        Scaffold(
            modifier = modifier,
            background = ColorPainter(ColorPalette.white),
            contentColor = ColorPalette.darkPurple,
            topBar = {
                Text("Edit Room")
            },
            content = { contentPadding ->
                Column(
                    modifier = Modifier
                        .padding(contentPadding)
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The preview is at most 240dp wide and kept square by aspectRatio(1f). In a
                    // 320dp-wide column it is 240x240, and in a 200dp-wide one it is 200x200. The
                    // colour is painted with the rounded shape first, and the clip to the same
                    // shape then keeps the background image inside the corners.
                    Box(
                        modifier = Modifier
                            .widthIn(max = 240.dp)
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .background(
                                state.roomBackgroundColor,
                                RoundedCornerShape(40.dp),
                            )
                            .clip(RoundedCornerShape(40.dp)),
                    ) {
                        // Read once into a local so the null check applies to the value passed to
                        // Image. When it is null, only the background colour shows.
                        val roomBackground = state.roomBackground
                        if (roomBackground != null) {
                            Image(roomBackground, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                        }
                        // Overlaid on the bottom-right corner of the preview with a 16dp inset. It
                        // only sends OnEditBackgroundClick, and whoever handles that event decides
                        // what happens next.
                        EditButton(onClick = { state.send(EditRoom.Event.OnEditBackgroundClick) }, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp))
                    }
                    Spacer(Modifier.size(32.dp))
                    // Each keystroke sends SetRoomName, but the field displays state.roomName. The
                    // visible text therefore changes only once a new state carrying that name
                    // arrives.
                    TextField(
                        value = state.roomName,
                        onValueChange = { state.send(EditRoom.Event.SetRoomName(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isSaving,
                        label = "Room Name",
                    )
                    RoomLockSwitchRow(state.isUnlocked, { state.send(EditRoom.Event.OnUnlockedClick(it)) }, enabled = !state.isSaving)
                    // contentPadding is an empty PaddingValues, so this row adds no padding of its
                    // own inside the column's 24dp inset.
                    SwitchRow("Chat sound effects", state.chatSoundsEnabled, { state.send(EditRoom.Event.OnChatSoundsClick(it)) }, textStyle = roomSwitchRowTextStyle, contentPadding = PaddingValues())
                }
            },
            bottomBar = { contentPadding ->
                Box(
                    modifier = Modifier
                        .consumeTaps()
                        .padding(contentPadding)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Enabled only when state.canSave is true and no save is running. While
                    // saving, it shows a progress indicator and stays disabled, so a second
                    // SaveRoom cannot be sent from here.
                    Button(
                        onClick = { state.send(EditRoom.Event.SaveRoom) },
                        modifier = buttonV1SizeModifier,
                        enabled = state.canSave && !state.isSaving,
                        color = ColorPalette.herePurple,
                        contentColor = ColorPalette.white,
                        progressIndicator = state.isSaving,
                    ) {
                        Text("Save")
                    }
                }
            },
        )
    }
}

/**
 * Renders EditRoomContent directly with EditRoom.State.EMPTY inside PreviewSurface, bypassing
 * EditRoomUi.
 */
@Preview
@Composable
fun EditRoomPreview() {
    PreviewSurface {
        EditRoomContent(
            state = EditRoom.State.EMPTY,
        )
    }
}
