/*
 * Renders a form for writing or editing a revived room note from a RevivedRoomsManager.NoteEditor
 * state, and sends every edit and action back through callbacks. All controls lock while the note
 * is saving or when enabled is false. Save also needs canSave and a draft that differs from the
 * original. Errors show one of three kinds of message.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.lobby.RevivedRoomsManager
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.ui.R

/**
 * Holds no state of its own: the caller must pass back the updated draft in note for typed text to
 * appear.
 */
@Composable
fun RevivedRoomNoteEditor(
    note: RevivedRoomsManager.NoteEditor,
    enabled: Boolean,
    canSave: Boolean,
    onDraftChanged: (String) -> Unit,
    onSave: () -> Unit,
    onReload: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            stringResource(if (note.isNew) R.string.revived_new_note else R.string.revived_edit_note),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // Editing is disabled while note.saving is true, so the draft stays fixed until the save
        // finishes.
        TextField(
            value = note.draft,
            onValueChange = onDraftChanged,
            enabled = enabled && !note.saving,
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(R.string.revived_note_text),
            maxLines = 12,
            minLines = 4,
            limit = 2000,
        )
        // Passes the draft length as the format argument, so a draft of hello shows 5.
        Text(stringResource(R.string.revived_note_length, note.draft.length))
        // Transport errors get the uncertain message, Conflict gets its own message, and any other
        // error is drawn by RoomError.
        note.error?.let { error ->
            // Transport failures leave it unknown whether the note was stored
            if (error in setOf(
                    RevivedRoomsManager.Error.Network,
                    RevivedRoomsManager.Error.Unavailable,
                    RevivedRoomsManager.Error.InvalidResponse,
                )
            ) {
                Text(stringResource(R.string.revived_note_uncertain))
            } else if (error == RevivedRoomsManager.Error.Conflict) {
                Text(stringResource(R.string.revived_note_conflict))
            } else {
                RoomError(error)
            }
        }
        // Save compares the draft with the original text, so typing and then restoring the
        // original text disables the button again.
        Button(
            onClick = onSave,
            enabled = enabled && !note.saving && canSave && note.draft != note.original,
            progressIndicator = note.saving,
        ) { Text(stringResource(R.string.revived_save_note)) }
        // Reload appears only when an error is set on a note that is not new, and unlike Cancel it
        // also requires canSave.
        if (note.error != null && !note.isNew) {
            Button(onClick = onReload, enabled = enabled && !note.saving && canSave) {
                Text(stringResource(R.string.revived_refresh))
            }
        }
        // Cancel ignores canSave, so it stays usable whenever the editor is enabled and not
        // saving.
        Button(onClick = onCancel, enabled = enabled && !note.saving) {
            Text(stringResource(R.string.revived_cancel))
        }
    }
}
