package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.api.features.room.service.PatchSnapshotElementRequest
import fm.here.core.R
import fm.here.core.features.auth.RevivedAccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * All work runs in the account scope, and results are applied only while that scope and account
 * are still current.
 */
class RevivedRoomsManager internal constructor(
    private val service: LocalRoomsService,
    private val invitations: RevivedInvitations?,
) {
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private var accountScope: CoroutineScope? = null
    private var currentAccount: RevivedAccountManager.Account? = null
    private var foreground = false

    // Bumped to invalidate results of invitation and note work still in flight.
    private var invitationGeneration = 0L
    private var noteGeneration = 0L
    private var noteJob: Job? = null

    private fun resolveInvitation(reference: String, generation: Long) {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        if (!isCurrent(scope, account)) return
        mutableState.value = state.value.copy(invitation = Invitation(reference = reference, loading = true))
        scope.launch {
            try {
                val room = service.resolveLink(reference).getOrThrow()
                // The result is dropped if the account or scope changed, or the invitation was
                // dismissed or replaced meanwhile.
                if (!resolveInvitationCurrent(scope, account, generation)) return@launch
                mutableState.value = state.value.copy(
                    invitation = Invitation(reference = reference, room = room),
                )
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a cancelled request never shows up as a room error.
                throw error
            } catch (error: Exception) {
                if (resolveInvitationCurrent(scope, account, generation)) {
                    mutableState.value = state.value.copy(
                        invitation = Invitation(reference = reference, error = error.toRoomError()),
                    )
                }
            }
        }
    }

    private fun resolveInvitationCurrent(
        scope: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
    ): Boolean = isCurrent(scope, account) && invitationGeneration == generation

    fun dismissInvitation() {
        val invitation = state.value.invitation ?: return
        if (invitation.entering) return
        // Late resolve results for this invitation are dropped. Dismissal is refused while
        // entering, so an entry in progress is never invalidated here.
        invitationGeneration++
        mutableState.value = state.value.copy(invitation = null)
        invitations?.clear(invitation.reference)
    }

    fun acceptInvitation() {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        val invitation = state.value.invitation ?: return
        val room = invitation.room ?: return
        if (!isCurrent(scope, account) || state.value.busy || invitation.entering) return
        // The user is already in the invited room, so the invitation is just closed.
        if (state.value.selectedRoom?.id == room.roomId) {
            dismissInvitation()
            return
        }
        // Any open room is left before the invited one is entered.
        if (state.value.selectedRoom != null) backToRooms()
        // Taking a new generation drops any resolve result still in flight, so it cannot overwrite
        // the entering state.
        val generation = ++invitationGeneration
        val active = LocalRoomSummary(room.roomId, room.title)
        mutableState.value = state.value.copy(
            enteringRoomId = room.roomId,
            snapshot = null,
            invitation = invitation.copy(entering = true, error = null),
        )
        scope.launch {
            try {
                service.enter(room.roomId).getOrThrow()
                if (!acceptInvitationCurrent(scope, account, generation)) return@launch
                val joined = state.value.rooms
                mutableState.value = state.value.copy(
                    rooms = if (joined.any { it.id == room.roomId }) joined else listOf(active) + joined,
                    selectedRoom = active,
                    invitation = null,
                )
                // The stored invitation is cleared only after a successful entry; on failure it
                // stays so the user can retry.
                invitations?.clear(invitation.reference)
                if (foreground) {
                    refreshRoom()
                    retryRoomUpdates()
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a cancelled entry never shows up as an invitation
                // error.
                throw error
            } catch (error: Exception) {
                if (acceptInvitationCurrent(scope, account, generation)) {
                    mutableState.value = state.value.copy(
                        invitation = invitation.copy(entering = false, error = error.toRoomError()),
                    )
                }
            } finally {
                // The pending entry is cleared on every outcome, cancellation included.
                if (isCurrent(scope, account)) mutableState.value = state.value.copy(enteringRoomId = null)
            }
        }
    }

    private fun acceptInvitationCurrent(
        scope: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
    ): Boolean = isCurrent(scope, account) && invitationGeneration == generation

    fun editNote(id: String) {
        // An open editor is never replaced, so an unsaved draft is not lost.
        if (state.value.note != null) return
        loadNote(id)
    }

    fun newNote() {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        if (!foreground || !isCurrent(scope, account) || state.value.note != null ||
            state.value.selectedRoom == null || state.value.snapshot == null) return
        mutableState.value = state.value.copy(
            note = NoteEditor(id = "", originalText = "", originalRevision = "", isNew = true),
        )
    }

    private fun loadNote(id: String) {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        if (!foreground || !isCurrent(scope, account)) return
        val element = state.value.snapshot?.elements
            ?.firstOrNull { it.id == id && it.canEdit && !it.textTruncated } ?: return
        val text = element.text ?: return
        val revision = element.revision ?: return
        mutableState.value = state.value.copy(
            note = NoteEditor(id = id, originalText = text, originalRevision = revision),
        )
    }

    fun editNoteDraft(text: String) {
        val editor = state.value.note ?: return
        // Drafts over 2,000 characters are rejected whole, not clipped. Edits are ignored while a
        // save runs.
        if (!editor.saving && text.length <= 2_000) {
            mutableState.value = state.value.copy(note = editor.copy(draft = text))
        }
    }

    fun cancelNoteEdit() {
        if (state.value.note?.saving == true) return
        noteGeneration++
        mutableState.value = state.value.copy(note = null)
    }

    fun reloadNote() {
        val editor = state.value.note ?: return
        if (editor.saving || editor.isNew) return
        loadNote(editor.id)
    }

    fun saveNote() {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        val room = state.value.selectedRoom ?: return
        val editor = state.value.note ?: return
        if (!foreground || !isCurrent(scope, account) || editor.saving || editor.draft.length > 2_000) return
        // A new note must not be blank. An existing note must still be editable in the snapshot; a
        // null snapshot also blocks, since null != false.
        if (if (editor.isNew) editor.draft.isBlank() else
            state.value.snapshot?.elements?.none { it.id == editor.id && it.canEdit } != false) return
        val generation = ++noteGeneration
        mutableState.value = state.value.copy(note = editor.copy(saving = true, error = null))
        noteJob = scope.launch {
            try {
                if (editor.isNew) {
                    val id = service.createSnapshotElement(room.id, editor.draft).getOrThrow()
                    if (!isCurrent(scope, account) || noteGeneration != generation) return@launch
                    notice(R.string.here_note_created)
                    mutableState.value = state.value.copy(note = null)
                    refreshRoom()
                    // The new element is opened in the editor only when the current snapshot
                    // already contains it.
                    state.value.snapshot?.elements?.firstOrNull { it.id == id }?.let { element ->
                        editNote(element.id)
                    }
                } else if (editor.draft == editor.originalText) {
                    mutableState.value = state.value.copy(note = null)
                    notice(R.string.here_note_unchanged)
                } else {
                    // The patch carries the revision the draft started from, not the latest one.
                    service.patchSnapshotElement(
                        editor.id,
                        PatchSnapshotElementRequest(
                            baseRevision = editor.originalRevision,
                            text = editor.draft,
                        ),
                    ).getOrThrow()
                    if (!isCurrent(scope, account) || noteGeneration != generation) return@launch
                    mutableState.value = state.value.copy(note = null)
                    notice(R.string.here_note_saved)
                    refreshRoom()
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a cancelled save never shows up as a note error.
                throw error
            } catch (error: Exception) {
                if (isCurrent(scope, account) && noteGeneration == generation) {
                    mutableState.value = state.value.copy(
                        note = editor.copy(error = error.toRoomError(), saving = false),
                    )
                }
            }
        }
    }
}
