/*
 * Saves a note editor's draft for a room. A new note is created, and an existing one is saved
 * under its note id with the editor's revision. On success it closes the editor and reloads the
 * room; on failure it keeps the editor open with the error attached and also reloads. In every
 * case it finally clears the saving flag. Each state write first checks the manager's
 * isNoteCurrent for this owner, account, generation, room and note, so a late result from a
 * superseded save is discarded.
 */
package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.core.features.auth.RevivedAccountManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

private class SaveNoteBlock(
    private val note: RevivedRoomsManager.NoteEditor,
    private val manager: RevivedRoomsManager,
    private val room: LocalRoomSummary,
    private val owner: CoroutineScope,
    private val account: RevivedAccountManager.Account,
    private val generation: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            if (note.isNew) {
                manager.service.createNote(room.id, note.draft).getOrThrow()
            } else {
                manager.service.saveNote(
                    roomId = room.id,
                    noteId = note.id,
                    text = note.draft,
                    revision = note.revision,
                ).getOrThrow()
            }
            if (
                saveNoteCurrent(
                    manager = manager,
                    owner = owner,
                    account = account,
                    generation = generation,
                    room = room,
                    note = note,
                )
            ) {
                manager.mutableState.value = manager.state.value.copy(
                    note = null,
                )
                manager.refreshRoom()
            }
        } catch (error: CancellationException) {
            // Cancellation skips the error branch, but the guarded reset in finally still runs.
            throw error
        } catch (error: Exception) {
            if (
                saveNoteCurrent(
                    manager = manager,
                    owner = owner,
                    account = account,
                    generation = generation,
                    room = room,
                    note = note,
                )
            ) {
                // The error goes on the captured editor, the one isNoteCurrent has just matched,
                // not on whatever editor the state holds now.
                manager.mutableState.value = manager.state.value.copy(
                    note = note.copy(error = manager.toRoomError(error)),
                )
                manager.refreshRoom()
            }
        } finally {
            if (
                saveNoteCurrent(
                    manager = manager,
                    owner = owner,
                    account = account,
                    generation = generation,
                    room = room,
                    note = note,
                )
            ) {
                // After a successful save note is already null, so this leaves it null. After a
                // failure it clears saving on the editor that carries the error.
                manager.mutableState.value = manager.state.value.copy(
                    note = manager.state.value.note?.copy(saving = false),
                )
            }
        }
    }
}

private fun saveNoteCurrent(
    manager: RevivedRoomsManager,
    owner: CoroutineScope,
    account: RevivedAccountManager.Account,
    generation: Long,
    room: LocalRoomSummary,
    note: RevivedRoomsManager.NoteEditor,
): Boolean = manager.isNoteCurrent(owner, account, generation, room, note)
