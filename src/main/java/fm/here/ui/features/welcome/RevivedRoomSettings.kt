/*
 * Collects a room name for two actions: creating a new room and renaming an existing one. Each
 * composable keeps the typed text in saveable state and locks the field and button while its
 * request runs. It passes the text to its callback only when the trimmed name is non-blank and at
 * most 99 characters. Selected errors get a screen-specific message, and the rest go to RoomError.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fm.here.core.features.lobby.RevivedRoomsManager
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.ui.R

/// Name validation: non-blank, <= 99 characters after trimming.
private fun validRoomName(name: String): Boolean = name.isNotBlank() && name.trim().length <= 99

/// Create a new room named by the user.
@Composable
fun RevivedCreateRoom(
    creating: Boolean,
    error: RevivedRoomsManager.Error?,
    enabled: Boolean,
    onCreate: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
        // The text survives recomposition and configuration changes, and it starts empty when the
        // composable first enters composition.
        var name by rememberSaveable { mutableStateOf("") }
        TextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled && !creating,
            label = stringResource(R.string.revived_new_room_name),
            maxLines = 1,
            limit = 99,
        )
        // A null error renders nothing between the field and the button.
        error?.let {
            // Network-type failures leave it unclear whether the room was created
            if (it in setOf(
                    RevivedRoomsManager.Error.Network,
                    RevivedRoomsManager.Error.Unavailable,
                    RevivedRoomsManager.Error.InvalidResponse,
                )
            ) {
                Text(stringResource(R.string.revived_create_room_uncertain))
            } else {
                RoomError(it)
            }
        }
        // The callback receives the untrimmed text, so "Lounge " is passed with its trailing
        // space, because validRoomName trims only to check the name.
        Button(
            onClick = { onCreate(name) },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled && !creating && validRoomName(name),
            progressIndicator = creating,
        ) {
            Text(stringResource(R.string.revived_create_room))
        }
    }
}

/// Rename the Revived room.
@Composable
fun RevivedRenameRoom(
    roomId: String,
    currentTitle: String,
    renaming: Boolean,
    error: RevivedRoomsManager.Error?,
    enabled: Boolean,
    onRename: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
        // Keyed on roomId, so switching rooms reseeds the field with the new currentTitle. A
        // changed currentTitle for the same roomId leaves the typed text alone.
        var name by rememberSaveable(roomId) { mutableStateOf(currentTitle) }
        TextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled && !renaming,
            label = stringResource(R.string.revived_room_name),
            maxLines = 1,
            limit = 99,
        )
        error?.let {
            // NoPermission is the only error with its own message here; every other error goes to
            // RoomError.
            if (it == RevivedRoomsManager.Error.NoPermission) {
                Text(stringResource(R.string.revived_rename_denied))
            } else {
                RoomError(it)
            }
        }
        // The button also stays off when the trimmed name matches the current title: with
        // currentTitle "Jazz", typing "Jazz " keeps it disabled.
        Button(
            onClick = { onRename(name) },
            enabled = enabled && !renaming && validRoomName(name) && name.trim() != currentTitle,
            progressIndicator = renaming,
        ) {
            Text(stringResource(R.string.revived_rename_room))
        }
    }
}
