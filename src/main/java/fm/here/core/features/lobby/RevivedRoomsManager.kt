/*
 * Keeps the lobby and open-room model for the signed-in account and publishes it as one immutable
 * State through a StateFlow. A collector started in init reacts each time a different account
 * instance appears in the accounts flow. Each public action reads accountScope and currentAccount,
 * returns early if the pair is stale or a blocking flag is set, marks a pending flag in State and
 * launches in that scope. When the work finishes, the result is applied only if isCurrent still
 * holds and, for room-level work, the action's generation counter still matches. stopRoomWork
 * bumps every room counter and cancels the stored jobs, so late results from a closed or
 * backgrounded room are dropped.
 */
package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.room.service.LocalRoomAccessDeniedException
import fm.here.api.features.room.service.LocalRoomActivity
import fm.here.api.features.room.service.LocalRoomFullException
import fm.here.api.features.room.service.LocalRoomLink
import fm.here.api.features.room.service.LocalRoomSnapshot
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalRoomsHttpException
import fm.here.api.features.room.service.LocalRoomsProtocolException
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.api.features.room.service.LocalSnapshotElement
import fm.here.api.features.room.service.LocalSnapshotReaction
import fm.here.core.R
import fm.here.core.features.auth.RevivedAccountManager
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.annotation.StringRes
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Holds the authenticated lobby model.
 */
class RevivedRoomsManager(
    internal val service: LocalRoomsService,
    private val accounts: StateFlow<RevivedAccountManager.State>,
    scope: CoroutineScope,
    internal val invitations: RevivedInvitations? = null,
) {
    /**
     * The scope and account that each action captures at its start. isCurrent compares both by
     * identity with the live values, so a coroutine that finishes after a sign-out or account
     * switch leaves State untouched.
     */
    internal var accountScope: CoroutineScope? = null
    internal var currentAccount: RevivedAccountManager.Account? = null
    /**
     * Derived as visible || heldInBackground and written only by applyForeground; room refresh,
     * live updates, board, note, rename and send actions all refuse to start while it is false.
     */
    private var foreground = false
    private var visible = false
    private var heldInBackground = false
    /**
     * Set when refreshRoom is called while a snapshot load is running; that load's finally block
     * runs refreshRoom once more, so several calls made during one load collapse into a single
     * follow-up load.
     */
    private var refreshPending = false
    /**
     * Each counter is captured by a coroutine when it launches. Any later bump, from a newer
     * request, a cancel or stopRoomWork, makes that coroutine's check fail, so its result is
     * discarded.
     */
    private var liveGeneration = 0L
    private var roomGeneration = 0L
    private var invitationGeneration = 0L
    internal var boardGeneration = 0L
    private var noteGeneration = 0L
    private var reactionGeneration = 0L
    private var renameGeneration = 0L
    private var sendGeneration = 0L
    /**
     * Kept so stopRoomWork and clearContent can cancel the running work; activityJob also stops a
     * second activity request from starting while one is still running.
     */
    private var contentJob: Job? = null
    private var activityJob: Job? = null
    private var liveJob: Job? = null
    private var noteJob: Job? = null
    private var renameJob: Job? = null
    private var sendJob: Job? = null
    /**
     * Every update reads state.value and writes back a copy, so fields that an action does not
     * mention keep their current values.
     */
    internal val mutableState = MutableStateFlow(State())
    internal val state = mutableState.asStateFlow()

    init {
        // Runs for the lifetime of the constructor's scope; collectLatest cancels the previous
        // updateAccountState call when another account instance arrives.
        scope.launch {
            // Only a change to a different account instance restarts the account handling.
            accounts.map { it.account }
                .distinctUntilChanged { old, new -> old === new }
                .collectLatest { updateAccountState(it) }
        }
    }

    fun getState(): StateFlow<State> = state

    /**
     * Reloads the lobby list. It is refused while busy or while a room is open, and on success
     * replaces the whole State, carrying over only activity and invitation.
     */
    fun refresh() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        if (!isCurrent(owner, account) || state.value.busy || state.value.selectedRoom != null) return
        mutableState.value = state.value.copy(loading = true, error = null)
        owner.launch {
            try {
                val rooms = service.list().getOrThrow()
                if (isCurrent(owner, account)) {
                    // Every other field returns to its default here, which is consistent with the
                    // guard above: no room is open and no lobby action is pending.
                    mutableState.value = State(
                        owner = account,
                        rooms = rooms,
                        activity = state.value.activity,
                        loaded = true,
                        invitation = state.value.invitation,
                    )
                    // Activity is fetched for the new list; on failure it keeps the activity map
                    // from before the refresh.
                    refreshActivity()
                }
            } catch (failure: CancellationException) {
                // Rethrown so that cancelling the account scope ends the coroutine instead of
                // being shown as a room error.
                throw failure
            } catch (error: Exception) {
                if (isCurrent(owner, account)) mutableState.value = state.value.copy(error = toRoomError(error))
            } finally {
                // The loading flag is cleared on success and on failure, but only for the
                // account that started the refresh.
                if (isCurrent(owner, account)) mutableState.value = state.value.copy(loading = false)
            }
        }
    }

    fun refreshActivity() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        // At most the first 30 rooms are asked about. With 45 rooms, only the first 30 ids are
        // sent and the rest get no activity entry.
        val ids = state.value.rooms.take(30).map { it.id }
        // A call made while a request is still running is dropped, not queued.
        if (!isCurrent(owner, account) || ids.isEmpty() || activityJob?.isActive == true) return
        activityJob = owner.launch {
            // A failed request is ignored silently, and the previous activity map stays in place.
            val activity = service.activity(ids).getOrNull() ?: return@launch
            if (isCurrent(owner, account)) {
                // The map is replaced as a whole and keyed by room id, so rooms missing from the
                // reply lose their old activity.
                mutableState.value = state.value.copy(activity = activity.associateBy { it.id })
            }
        }
    }

    /**
     * Enters a room from the current lobby list. The room becomes selected only after
     * service.enter succeeds, and openingRoomId keeps State busy until then, which blocks other
     * lobby actions.
     */
    fun open(roomId: String) {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        if (!isCurrent(owner, account) || state.value.busy || state.value.selectedRoom != null) return
        val room = state.value.rooms.firstOrNull { it.id == roomId } ?: return
        mutableState.value = state.value.copy(openingRoomId = roomId, error = null)
        owner.launch {
            try {
                service.enter(room.id).getOrThrow()
                if (isCurrent(owner, account)) {
                    mutableState.value = state.value.copy(selectedRoom = room)
                    // If the app is in the background when entry completes, applyForeground starts
                    // the snapshot load and live updates later.
                    if (foreground) {
                        refreshRoom()
                        retryRoomUpdates()
                    }
                }
            } catch (failure: CancellationException) {
                throw failure
            } catch (error: Exception) {
                if (isCurrent(owner, account)) mutableState.value = state.value.copy(error = toRoomError(error))
            } finally {
                if (isCurrent(owner, account)) mutableState.value = state.value.copy(openingRoomId = null)
            }
        }
    }

  /**
   * Calls stopRoomWork first so that in-flight room coroutines see bumped generations, then resets
   * every room-specific field. The lobby list, activity and invitation are kept.
   */
  fun backToRooms() {
    stopRoomWork()
    mutableState.value =
      state.value.copy(
        selectedRoom = null,
        snapshot = null,
        error = null,
        note = null,
        liveStatus = LiveStatus.Stopped,
        draft = "",
        sending = false,
        sendError = null,
        reactionError = null,
        renaming = false,
        renameError = null,
        notice = null,
      )
  }

  /**
   * The title is trimmed and must be 1 to 99 characters: "  Hi  " is sent as "Hi", while an empty
   * title or one of 100 characters is ignored without an error.
   */
  fun createRoom(title: String) {
    val owner = accountScope ?: return
    val account = currentAccount ?: return
    val clean = title.trim()
    if (
      !isCurrent(owner, account) ||
      state.value.busy ||
      state.value.selectedRoom != null ||
      clean.isEmpty() ||
      clean.length > 99
    ) {
      return
    }
    mutableState.value = state.value.copy(creating = true, error = null, createError = null)
    owner.launch {
      try {
        val room = service.create(clean).getOrThrow()
        if (!isCurrent(owner, account)) return@launch
        mutableState.value =
          state.value.copy(
            rooms = listOf(room) + state.value.rooms.filterNot { it.id == room.id },
            creating = false,
          )
        open(room.id)
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        if (isCurrent(owner, account)) {
          mutableState.value = state.value.copy(createError = error.toRoomError())
        }
      } finally {
        // On success creating is already false, so this only resets it after a failure.
        if (isCurrent(owner, account) && state.value.creating) {
          mutableState.value = state.value.copy(creating = false)
        }
      }
    }
  }

  /**
   * Renaming needs the foreground, a loaded snapshot whose room has canManage, no rename already
   * running, and the same 1 to 99 character trimmed title as createRoom.
   */
  fun renameRoom(title: String) {
    val owner = accountScope ?: return
    val account = currentAccount ?: return
    val room = state.value.selectedRoom ?: return
    val clean = title.trim()
    if (
      !foreground ||
      !isCurrent(owner, account) ||
      state.value.renaming ||
      state.value.snapshot?.room?.canManage != true ||
      clean.isEmpty() ||
      clean.length > 99
    ) {
      return
    }
    // A new generation makes any earlier rename coroutine fail isCurrentRename, so it can no
    // longer write a title or clear the flag.
    val generation = renameGeneration + 1L
    renameGeneration = generation
    mutableState.value = state.value.copy(renaming = true, renameError = null)
    renameJob =
      owner.launch {
        try {
          val stored = service.rename(room.id, clean).getOrThrow()
          if (!isCurrentRename(owner, account, generation, room)) return@launch
          // The title returned by the service, not the one requested, is written to both the lobby
          // entry and the selected room.
          val updatedRoom = room.copy(title = stored)
          mutableState.value =
            state.value.copy(
              rooms =
                state.value.rooms.map { summary ->
                  if (summary.id == room.id) summary.copy(title = stored) else summary
                },
              selectedRoom = updatedRoom,
            )
          refreshRoom()
        } catch (error: CancellationException) {
          throw error
        } catch (error: Exception) {
          if (isCurrentRename(owner, account, generation, room)) {
            mutableState.value = state.value.copy(renameError = error.toRoomError())
          }
        } finally {
          if (isCurrentRename(owner, account, generation, room)) {
            mutableState.value = state.value.copy(renaming = false)
          }
        }
      }
  }

  /**
   * Besides the account and generation, it also requires that the renamed room is still the one
   * open.
   */
  private fun isCurrentRename(
    owner: CoroutineScope,
    account: RevivedAccountManager.Account,
    generation: Long,
    room: LocalRoomSummary,
  ): Boolean =
    isCurrent(owner, account) &&
      renameGeneration == generation &&
      state.value.selectedRoom?.id == room.id

  /**
   * Every call bumps invitationGeneration, so any earlier resolve drops its result. Passing null
   * just clears the invitation.
   */
  internal fun showInvitation(reference: String?) {
    val generation = invitationGeneration + 1L
    invitationGeneration = generation
    if (reference == null) {
      mutableState.value = state.value.copy(invitation = null)
    } else {
      resolveInvitation(reference, generation)
    }
  }

  /**
   * Ignored while a resolve or an entry is in progress; it resolves the same reference again under
   * a new generation.
   */
  fun retryInvitation() {
    val invitation = state.value.invitation ?: return
    if (invitation.resolving || invitation.entering) return
    val reference = invitation.reference
    val generation = invitationGeneration + 1L
    invitationGeneration = generation
    resolveInvitation(reference, generation)
  }
    private fun resolveInvitation(reference: String, generation: Long) {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        if (!isCurrent(scope, account)) return
        // Replaces any earlier Invitation, so a previous room or error disappears while the
        // resolve runs.
        mutableState.value = state.value.copy(invitation = Invitation(reference = reference, resolving = true))
        scope.launch {
            try {
                val room = service.resolveLink(reference).getOrThrow()
                if (!resolveInvitationCurrent(scope, account, generation)) return@launch
                // Building a new Invitation leaves resolving at its default of false, which ends
                // the pending state without a finally block.
                mutableState.value = state.value.copy(
                    invitation = Invitation(reference = reference, room = room),
                )
            } catch (error: CancellationException) {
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

    /**
     * Refused during entry. The bump stops a pending resolve from bringing the invitation back,
     * and the stored reference is cleared when an invitations store exists.
     */
    fun dismissInvitation() {
        val invitation = state.value.invitation ?: return
        if (invitation.entering) return
        invitationGeneration++
        mutableState.value = state.value.copy(invitation = null)
        invitations?.clear(invitation.reference)
    }

    /**
     * Enters the room behind a resolved invitation. If that room is already open, the invitation
     * is only dismissed; if another room is open, backToRooms closes it first.
     */
    fun acceptInvitation() {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        val invitation = state.value.invitation ?: return
        val room = invitation.room ?: return
        if (!isCurrent(scope, account) || state.value.busy || invitation.entering) return
        if (state.value.selectedRoom?.id == room.roomId) {
            dismissInvitation()
            return
        }
        if (state.value.selectedRoom != null) backToRooms()
        // The prefix increment stores the bumped value, so this coroutine matches only until the
        // next invitation action.
        val generation = ++invitationGeneration
        // The summary is built from the link's id and title, because the room may not be in the
        // lobby list yet.
        val active = LocalRoomSummary(room.roomId, room.title)
        mutableState.value = state.value.copy(
            openingRoomId = room.roomId,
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
                invitations?.clear(invitation.reference)
                // As in open, content and live updates wait for applyForeground if the app is in
                // the background.
                if (foreground) {
                    refreshRoom()
                    retryRoomUpdates()
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (acceptInvitationCurrent(scope, account, generation)) {
                    mutableState.value = state.value.copy(
                        invitation = invitation.copy(entering = false, error = error.toRoomError()),
                    )
                }
            } finally {
                // The pending entry is cleared on every outcome, cancellation included.
                if (isCurrent(scope, account)) mutableState.value = state.value.copy(openingRoomId = null)
            }
        }
    }

    private fun acceptInvitationCurrent(
        scope: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
    ): Boolean = isCurrent(scope, account) && invitationGeneration == generation

    /**
     * Only one note editor can be open at a time; a call made while one is open does nothing.
     */
    fun editNote(id: String) {
        if (state.value.note != null) return
        loadNote(id)
    }

    /**
     * Opens an editor for a note that does not exist yet, using empty id, original and revision
     * placeholders and isNew. It needs a loaded snapshot.
     */
    fun newNote() {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        if (!foreground || !isCurrent(scope, account) || state.value.note != null ||
            state.value.selectedRoom == null || state.value.snapshot == null) return
        mutableState.value = state.value.copy(
            note = NoteEditor(id = "", original = "", revision = "", isNew = true),
            notice = null,
        )
    }

    /**
     * An editor opens only for an element with this id that is editable, not truncated and has
     * both text and a revision. Otherwise nothing changes.
     */
    private fun loadNote(id: String) {
        val scope = accountScope ?: return
        val account = currentAccount ?: return
        if (!foreground || !isCurrent(scope, account)) return
        val element = state.value.snapshot?.elements
            ?.firstOrNull { it.id == id && it.canEdit && !it.textTruncated } ?: return
        val text = element.text ?: return
        val revision = element.revision ?: return
        mutableState.value = state.value.copy(
            note = NoteEditor(id = id, original = text, revision = revision),
            notice = null,
        )
    }

    /**
     * A draft over 2,000 characters is rejected as a whole, not shortened: pasting 2,001
     * characters leaves the earlier draft in place.
     */
    fun editNoteDraft(text: String) {
        val editor = state.value.note ?: return
        if (!editor.saving && text.length <= 2_000) {
            mutableState.value = state.value.copy(note = editor.copy(draft = text))
        }
    }

    /**
     * Refused while a save is running.
     */
    fun cancelNoteEdit() {
        if (state.value.note?.saving == true) return
        noteGeneration++
        mutableState.value = state.value.copy(note = null)
    }

    /**
     * Reads the current text and revision from the latest snapshot again, which discards the
     * draft. It does not apply to new notes.
     */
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
        // A new note needs a non-blank draft. An existing note must still be editable in the
        // snapshot, and the != false test also returns when the snapshot or its elements are null.
        if (if (editor.isNew) editor.draft.isBlank() else
            state.value.snapshot?.elements?.none { it.id == editor.id && it.canEdit } != false) return
        val generation = ++noteGeneration
        mutableState.value = state.value.copy(note = editor.copy(saving = true, error = null))
        noteJob = scope.launch {
            try {
                if (editor.isNew) {
                    val id = service.createNote(room.id, editor.draft).getOrThrow()
                    if (!isCurrent(scope, account) || noteGeneration != generation) return@launch
                    notice(R.string.here_note_created)
                    mutableState.value = state.value.copy(note = null)
                    refreshRoom()
                    // refreshRoom returns after launching its load, so this lookup runs on the
                    // snapshot already in state; the created note opens for editing only if that
                    // snapshot already holds its id.
                    state.value.snapshot?.elements?.firstOrNull { it.id == id }?.let { element ->
                        editNote(element.id)
                    }
                } else if (editor.draft == editor.original) {
                    mutableState.value = state.value.copy(note = null)
                    notice(R.string.here_note_unchanged)
                } else {
                    // The revision read when the editor opened is sent with the text; a 409 reply
                    // appears as Error.Conflict in the editor.
                    service.saveNote(room.id, editor.id, editor.draft, editor.revision).getOrThrow()
                    if (!isCurrent(scope, account) || noteGeneration != generation) return@launch
                    mutableState.value = state.value.copy(note = null)
                    notice(R.string.here_note_saved)
                    refreshRoom()
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Restores the editor captured at the start of the save, with saving cleared and
                // the mapped error. editNoteDraft refuses changes while saving, so the draft is
                // the same one.
                if (isCurrent(scope, account) && noteGeneration == generation) {
                    mutableState.value = state.value.copy(
                        note = editor.copy(error = error.toRoomError(), saving = false),
                    )
                }
            }
        }
    }
  // A note save only applies while the same account, note generation, room and note are still shown.
  internal fun isNoteCurrent(owner: CoroutineScope, account: RevivedAccountManager.Account, generation: Long, room: LocalRoomSummary, note: NoteEditor): Boolean =
    isCurrent(owner, account) &&
      noteGeneration == generation &&
      state.value.selectedRoom?.id == room.id &&
      state.value.note?.id == note.id

  /**
   * Requires an arrangeable element that has a layout. Width and height must be 20 to 20,000, so
   * 19.5 is rejected. Rotation must be finite and below 360, so 359.9 passes and 360.0 is
   * rejected. x and y are not checked.
   */
  fun moveElement(id: String, x: Double, y: Double, width: Double, height: Double, rotation: Double) {
    val element = state.value.snapshot?.elements?.firstOrNull { it.id == id && it.canArrange } ?: return
    val layout = element.layout ?: return
    // Size must stay within 20..20000 and rotation must be a finite angle in [0, 360).
    if (width !in 20.0..20000.0 || height !in 20.0..20000.0) return
    if (!rotation.isFinite() || rotation !in 0.0..<360.0) return
    val moved = layout.copy(x, y, width, height, rotation)
    changeBoard(
      { elements -> elements.map { if (it.id == id) it.copy(layout = moved) else it } },
      { roomId -> service.moveElement(roomId, id, x, y, width, height, rotation) },
    )
  }

  /**
   * Flips the current mirrored flag, both in the optimistic layout and in the request.
   */
  fun mirrorElement(id: String) {
    val element = state.value.snapshot?.elements?.firstOrNull { it.id == id && it.canArrange } ?: return
    val layout = element.layout ?: return
    // Whiteboards can't be mirrored.
    if (element.type == "WhiteboardElement") return
    val mirrored = !layout.mirrored
    changeBoard(
      { elements -> elements.map { if (it.id == id) it.copy(layout = layout.copy(mirrored = mirrored)) else it } },
      { roomId -> service.mirrorElement(roomId, id, mirrored) },
    )
  }

  fun orderElement(id: String, front: Boolean) {
    val elements = state.value.snapshot?.elements ?: return
    val element = elements.firstOrNull { it.id == id && it.canArrange } ?: return
    val layout = element.layout ?: return
    // Place the element one step above the highest (or below the lowest) of the other elements.
    val others = elements.filter { it.id != id }.mapNotNull { it.layout?.zIndex }
    // If the other elements have zIndex 1, 3 and 7, moving to the front gives 8.0 and moving to
    // the back gives 0.0; with no others it is 1.0 or -1.0. Only the front flag is sent, and the
    // refresh after the request replaces the local value.
    val zIndex = if (front) {
      (others.maxOrNull() ?: 0.0) + 1.0
    } else {
      (others.minOrNull() ?: 0.0) - 1.0
    }
    changeBoard(
      { list -> list.map { if (it.id == id) it.copy(layout = layout.copy(zIndex = zIndex)) else it } },
      { roomId -> service.orderElement(roomId, id, front) },
    )
  }

  fun deleteElement(id: String) {
    // true only if the snapshot has an element with this id that canDelete; a missing snapshot
    // gives null, which also counts as not deletable.
    val canDelete = state.value.snapshot?.elements?.none { it.id == id && it.canDelete } == false
    if (!canDelete) return
    changeBoard(
      { elements -> elements.filterNot { it.id == id } },
      { roomId -> service.deleteElement(roomId, id) },
    )
  }

  /**
   * The optimistic step is the identity, so the photo appears only after the refresh that follows
   * the request.
   */
  fun addPhoto(prepare: suspend () -> LocalBoardPhoto) {
    changeBoard(
      { it },
      { roomId -> addPhoto(roomId, prepare) },
    )
  }
    fun addGif(gif: LocalGif, sticker: Boolean) {
            // map {} discards the service's value so the request fits the Result<Unit> that
            // changeBoard expects.
            changeBoard({ it }) { service.addGif(it, gif, sticker).map {} }
    }

    /**
     * Runs in the caller's coroutine. If the account or the open room changes during the call, the
     * result is turned into a failure.
     */
    suspend fun gifs(
            query: String,
            sticker: Boolean,
            offset: Int = 0,
    ): Result<List<LocalGif>> {
        val owner = accountScope ?: return Result.failure(IllegalStateException("Signed out"))
        val account = currentAccount ?: return Result.failure(IllegalStateException("Signed out"))
        val room = state.value.selectedRoom ?: return Result.failure(IllegalStateException("No room"))
        val result = service.gifs(query, sticker, offset)
        return if (isCurrent(owner, account) && state.value.selectedRoom?.id == room.id)
                result
        else
                Result.failure(IllegalStateException("Room changed"))
    }

    fun dismissBoardError() {
        mutableState.value = state.value.copy(boardError = null)
    }

    /**
     * Shared path for every board edit, with one edit at a time through boardSaving. The
     * optimistic list is shown at once. On success or failure, refreshRoom then loads the stored
     * snapshot, which replaces the optimistic elements.
     */
    private fun changeBoard(
            optimistic: (List<LocalSnapshotElement>) -> List<LocalSnapshotElement>,
            request: suspend (String) -> Result<Unit>,
    ) {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = state.value.selectedRoom ?: return
        val snapshot = state.value.snapshot ?: return
        if (!foreground || !isCurrent(owner, account) || state.value.boardSaving) return
        // Bumped here and by stopRoomWork, so a request that finishes after the room is closed
        // only leaves its result unused.
        val generation = ++boardGeneration
        // Still the same account, board change and selected room.
        fun current() = isCurrent(owner, account) && boardGeneration == generation && state.value.selectedRoom?.id == room.id
        mutableState.value = state.value.copy(snapshot = snapshot.copy(elements = optimistic(snapshot.elements)), boardSaving = true, boardError = null)
        owner.launch {
            request(room.id).fold(onSuccess = {
                if (current()) {
                    mutableState.value = state.value.copy(boardSaving = false)
                    refreshRoom()
                }
            }, onFailure = {
                if (current()) {
                    // A Throwable that is not an Exception is wrapped so it can be mapped; a plain
                    // Exception maps to Error.Unavailable.
                    mutableState.value = state.value.copy(boardSaving = false, boardError = (it as? Exception ?: Exception(it)).toRoomError())
                    refreshRoom()
                }
            })
        }
    }

    /**
     * Drafts over 8,000 characters are rejected whole, as are all edits during a send or when no
     * room is open.
     */
    fun editDraft(text: String) {
        if (!state.value.sending && text.length <= 8_000 && state.value.selectedRoom != null)
                mutableState.value = state.value.copy(draft = text, error = null)
    }

    /**
     * Sends the trimmed draft. The draft is cleared only after success, so a failed message stays
     * there to retry, and failures go to error.
     */
    fun sendMessage() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = state.value.selectedRoom ?: return
        val body = state.value.draft.trim()
        if (!foreground ||
                        !isCurrent(owner, account) ||
                        state.value.sending ||
                        state.value.snapshot == null ||
                        body.isBlank() ||
                        body.length > 8_000
        )
                return
        val generation = ++sendGeneration
        // Still the same account, send and selected room.
        fun current() = isCurrent(owner, account) && sendGeneration == generation && state.value.selectedRoom?.id == room.id
        mutableState.value = state.value.copy(sending = true, error = null)
        sendJob = owner.launch {
            try {
                service.sendMessage(room.id, body).getOrThrow()
                if (current()) {
                    mutableState.value = state.value.copy(draft = "")
                    refreshRoom()
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (current()) {
                    mutableState.value = state.value.copy(error = error.toRoomError())
                }
            } finally {
                if (current()) {
                    mutableState.value = state.value.copy(sending = false)
                }
            }
        }
    }

    // -- Reaction toggling -----------------------------------------------------

    fun toggleReaction(messageId: String, emoji: String?, customReaction: String?) {
        // Toggles this user's reaction in the snapshot at once, then sends the request. Only one
        // reaction can be in flight, tracked by reacting, and the account must have a uid.
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = mutableState.value.selectedRoom ?: return
        val existing = mutableState.value.snapshot ?: return
        val uid = account.uid ?: return
        // Exactly one of emoji and customReaction must be given.
        if ((emoji == null) == (customReaction == null)) return
        if (!foreground || !isCurrent(owner, account) || mutableState.value.reacting != null) return
        val oldMessage = existing.messages.firstOrNull { it.id == messageId } ?: return
        val updatedMessage = oldMessage.copy(
            reactions = toggledReaction(oldMessage.reactions, uid, account.displayName ?: account.username, emoji, customReaction)
        )
        reactionGeneration += 1
        val generation = reactionGeneration
        mutableState.value = mutableState.value.copy(
            snapshot = existing.copy(
                messages = existing.messages.map { if (it.id == messageId) updatedMessage else it },
            ),
            reacting = messageId,
            reactionError = null,
        )
        owner.launch {
            try {
                service.toggleReaction(room.id, messageId, emoji, customReaction).getOrThrow()
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Exception) {
                if (isToggleReactionCurrent(owner, account, generation, room)) {
                    mutableState.value = mutableState.value.copy(reactionError = toRoomError(e))
                }
            } finally {
                // Refreshes on success and on failure alike, so the optimistic reaction is
                // replaced by the stored one.
                if (isToggleReactionCurrent(owner, account, generation, room)) {
                    mutableState.value = mutableState.value.copy(reacting = null)
                    refreshRoom()
                }
            }
        }
    }

    /**
     * Matches a snapshot load only while the same account, load generation and open room remain.
     */
    private fun isRefreshRoomCurrent(
        owner: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
        room: LocalRoomSummary,
    ): Boolean =
        isCurrent(owner, account) &&
            roomGeneration == generation &&
            mutableState.value.selectedRoom?.id == room.id

    private fun isToggleReactionCurrent(
        owner: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
        room: LocalRoomSummary,
    ): Boolean =
        isCurrent(owner, account) &&
            reactionGeneration == generation &&
            mutableState.value.selectedRoom?.id == room.id

    /**
     * Finds a reaction by creator, emoji and custom reaction together. If user u1 already has
     * reaction "+1", calling it again removes it; otherwise a new entry for u1 is appended at the
     * end.
     */
    private fun toggledReaction(
        current: List<LocalSnapshotReaction>,
        uid: String,
        displayName: String?,
        emoji: String?,
        customEmoji: String?,
    ): List<LocalSnapshotReaction> {
        val matches = { reaction: LocalSnapshotReaction ->
            reaction.creator == uid && reaction.reaction == emoji && reaction.customReaction == customEmoji
        }
        if (current.any(matches)) return current.filterNot(matches)
        // Reuse the image of an existing reaction with the same custom reaction.
        val imageUrl = customEmoji?.let { custom ->
            current.firstOrNull { it.customReaction == custom }?.imageUrl
        }
        return current + LocalSnapshotReaction(
            uid,
            displayName,
            emoji,
            customEmoji,
            imageUrl,
        )
    }

    // -- Refresh ---------------------------------------------------------------

    fun refreshRoom() {
        // Loads the open room's snapshot, one load at a time; calls made during a load set
        // refreshPending instead of starting a second one.
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = mutableState.value.selectedRoom ?: return
        if (!foreground || !isCurrent(owner, account)) return
        if (mutableState.value.contentLoading) {
            refreshPending = true
            return
        }
        refreshPending = false
        roomGeneration += 1
        val generation = roomGeneration
        mutableState.value = mutableState.value.copy(contentLoading = true, error = null)
        contentJob = owner.launch {
            try {
                val snapshot = service.snapshot(room.id).getOrThrow()
                if (isRefreshRoomCurrent(owner, account, generation, room)) {
                    mutableState.value = mutableState.value.copy(snapshot = snapshot)
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Exception) {
                if (isRefreshRoomCurrent(owner, account, generation, room)) {
                    // For HTTP 401, 403, 404 or 429, live updates for the room stop and liveStatus
                    // becomes Unavailable. A 500 only shows Error.Unavailable and leaves the live
                    // job running.
                    val endLive = e is LocalRoomsHttpException &&
                        setOf(401, 403, 404, 429).contains(e.statusCode)
                    if (endLive) {
                        // Stop live updates for this room.
                        liveGeneration += 1
                        liveJob?.cancel()
                        liveJob = null
                        refreshPending = false
                        mutableState.value = mutableState.value.copy(liveStatus = LiveStatus.Unavailable)
                    }
                    // Any error clears the snapshot, so the room shows no stale content beside the
                    // error.
                    mutableState.value = mutableState.value.copy(snapshot = null, error = toRoomError(e))
                }
            } finally {
                if (isRefreshRoomCurrent(owner, account, generation, room)) {
                    mutableState.value = mutableState.value.copy(contentLoading = false)
                    // For example, a message sent during a load sets the flag, and a second load
                    // then starts here.
                    if (refreshPending) refreshRoom()
                }
            }
        }
    }
    /**
     * The screen's visibility and an explicit background hold are tracked apart; either one keeps
     * room work running.
     */
    fun setForeground(visible: Boolean) { this.visible = visible; applyForeground() }
    fun holdInBackground(hold: Boolean) { heldInBackground = hold; applyForeground() }

    // Room work runs while the screen is visible or explicitly held in the background.
    private fun applyForeground() {
        // With visible false and heldInBackground true the value is true; nothing happens unless
        // the combined value changes.
        val value = visible || heldInBackground
        if (foreground == value) return
        foreground = value
        if (value) { refreshRoom(); retryRoomUpdates() } else {
            stopRoomWork()
            // Leaving the foreground drops the snapshot, so the next foreground entry reloads it
            // from scratch.
            mutableState.value = state.value.copy(snapshot = null, contentLoading = false, error = null, liveStatus = LiveStatus.Stopped)
        }
    }

    /**
     * Starts the room's update stream unless one is already active, and hands the captured owner,
     * account, generation and room to RetryRoomUpdatesCollector.
     */
    fun retryRoomUpdates() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = state.value.selectedRoom ?: return
        if (!foreground || !isCurrent(owner, account) || liveJob?.isActive == true) return
        val generation = ++liveGeneration
        mutableState.value = state.value.copy(liveStatus = LiveStatus.Connecting)
        liveJob = owner.launch {
            try {
                service.updates(room.id).collect(RetryRoomUpdatesCollector(this@RevivedRoomsManager, owner, account, generation, room))
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // When the stream fails, the content is cleared and live updates are marked
                // Unavailable, until a later call to this method.
                if (isRetryRoomUpdatesCurrent(owner, account, generation, room)) {
                    clearContent()
                    mutableState.value = state.value.copy(error = error.toRoomError(), liveStatus = LiveStatus.Unavailable)
                }
            }
        }
    }

    /**
     * Unlike the other checks, this one also requires the foreground, so a stream result that
     * arrives in the background is ignored.
     */
    internal fun isRetryRoomUpdatesCurrent(
        owner: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
        room: LocalRoomSummary
    ): Boolean = foreground &&
        isCurrent(owner, account) &&
        liveGeneration == generation &&
        state.value.selectedRoom?.id == room.id

    /**
     * Bumping roomGeneration makes a running load ignore both its result and its finally block,
     * which is why contentLoading is reset here directly.
     */
    internal fun clearContent() {
        roomGeneration += 1
        refreshPending = false

        contentJob?.cancel(); contentJob = null
        mutableState.value = state.value.copy(
            snapshot = null, contentLoading = false, error = null)
    }

    /**
     * Bumps every room generation and cancels the stored jobs. A note save or message send that
     * was running is left with Error.Network, and the live stream and snapshot load end last.
     */
    internal fun stopRoomWork() {
        boardGeneration += 1; reactionGeneration += 1
        mutableState.value = state.value.copy(boardSaving = false, reacting = null)
        noteGeneration += 1; noteJob?.cancel(); noteJob = null
        mutableState.value = state.value.copy(
            note = state.value.note?.let { it.copy(saving = false, error = if (it.saving) Error.Network else it.error) })
        sendGeneration += 1; sendJob?.cancel(); sendJob = null
        mutableState.value = state.value.copy(sending = false, sendError = if (state.value.sending) Error.Network else state.value.sendError)
        renameGeneration += 1; renameJob?.cancel(); renameJob = null
        mutableState.value = state.value.copy(renaming = false)
        liveGeneration += 1; liveJob?.cancel(); liveJob = null
        clearContent()
    }

    /**
     * Both checks use identity, so an equal but different Account instance, or a new scope, counts
     * as stale.
     */
    internal fun isCurrent(owner: CoroutineScope, account: RevivedAccountManager.Account): Boolean =
        accountScope === owner && accounts.value.account === account

    /**
     * Maps failures to UI errors, for example HTTP 409 to Conflict and HTTP 500 to Unavailable;
     * any unlisted exception type also becomes Unavailable.
     */
    private fun Exception.toRoomError(): Error = when (this) {
        is LocalRoomsHttpException -> when (statusCode) { 401 -> Error.SessionExpired; 403 -> Error.NoPermission; 404 -> Error.NotFound; 409 -> Error.Conflict; 429 -> Error.RateLimited; else -> Error.Unavailable }
        is LocalRoomAccessDeniedException -> Error.NoPermission
        is LocalRoomFullException -> Error.RoomFull
        is UnreadablePhotoException -> Error.UnreadablePhoto
        is LocalRoomsProtocolException -> Error.InvalidResponse
        is IOException -> Error.Network
        else -> Error.Unavailable
    }

    internal fun toRoomError(error: Exception): Error = error.toRoomError()

    /** Shows a one-off message (a core string resource) in [State.notice]. */
    private fun notice(@StringRes message: Int) {
        mutableState.value = state.value.copy(notice = message)
    }

    /**
     * room is filled after a successful resolve; resolving and entering mark the two requests, and
     * error holds the last failure of either.
     */
    data class Invitation(
        val reference: String,
        val room: LocalRoomLink? = null,
        val resolving: Boolean = false,
        val entering: Boolean = false,
        val error: Error? = null
    )

    /**
     * The draft starts as the original text; a new note has empty id, original and revision and
     * isNew set.
     */
    data class NoteEditor(
        val id: String,
        val original: String,
        val revision: String,
        val draft: String = original,
        val saving: Boolean = false,
        val error: Error? = null,
        val isNew: Boolean = false
    )

    /*
     * The lobby's rooms, the open room's content and the send, reaction,
     * creation, rename and board status.
     */
    data class State(
        val owner: RevivedAccountManager.Account? = null,
        val rooms: List<LocalRoomSummary> = emptyList(),
        val activity: Map<String, LocalRoomActivity> = emptyMap(),
        val loaded: Boolean = false,
        val loading: Boolean = false,
        val openingRoomId: String? = null,
        val selectedRoom: LocalRoomSummary? = null,
        val error: Error? = null,
        val snapshot: LocalRoomSnapshot? = null,
        val contentLoading: Boolean = false,
        val contentError: Error? = null,
        val draft: String = "",
        val sending: Boolean = false,
        val sendError: Error? = null,
        val reacting: String? = null,
        val reactionError: Error? = null,
        val liveStatus: LiveStatus = LiveStatus.Stopped,
        val note: NoteEditor? = null,
        val invitation: Invitation? = null,
        val creating: Boolean = false,
        val createError: Error? = null,
        val renaming: Boolean = false,
        val renameError: Error? = null,
        val boardSaving: Boolean = false,
        val boardError: Error? = null,
        @StringRes val notice: Int? = null,
    ) {
        // Any of these blocks refresh, open, createRoom and acceptInvitation.
        val busy: Boolean get() = loading || openingRoomId != null || creating
    }

    /**
     * Error shown by the UI, produced by toRoomError, or set to Network directly by stopRoomWork.
     */
    enum class Error {
        Network,
        NotFound,
        NoPermission,
        RoomFull,
        SessionExpired,
        RateLimited,
        Conflict,
        InvalidResponse,
        Unavailable,
        UnreadablePhoto
    }

    /**
     * Live-update state: this class sets Stopped when room work ends, Connecting when a stream
     * starts and Unavailable when the stream fails or the room is refused.
     */
    enum class LiveStatus {
        Stopped,
        Connecting,
        Live,
        Offline,
        Unavailable
    }
}
