package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.core.features.auth.RevivedAccountManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// Members used here and declared elsewhere in this class:
//   val state: StateFlow<State> (getter)
//   fun open(roomId: String)
//   private fun resolveInvitation(reference: String, generation: Long)
//   fun refreshRoom()
//   fun stopRoomWork()
//   private fun isCurrent(owner: CoroutineScope, account: RevivedAccountManager.Account): Boolean
//   fun Exception.toRoomError(): Error
//   class Invitation
//   class State
class RevivedRoomsManager {
  private var accountScope: CoroutineScope? = null
  private var currentAccount: RevivedAccountManager.Account? = null
  private var foreground = false
  private var invitationGeneration = 0L
  private var renameGeneration = 0L
  private var renameJob: Job? = null
  private val service: LocalRoomsService
  private val mutableState: MutableStateFlow<State>
  val state: StateFlow<State>

  fun backToRooms() {
    stopRoomWork()
    mutableState.value =
      state.value.copy(
        selectedRoom = null,
        snapshot = null,
        auditEntries = null,
        loadingMoreAudit = false,
        roomError = null,
        liveNote = null,
        liveStatus = LiveStatus.Stopped,
        draftMessage = "",
        sending = false,
        sendError = null,
        auditPage = null,
        auditError = null,
        moderation = null,
        editingRoom = false,
        renaming = false,
        renameError = null,
      )
  }

  fun createRoom(title: String) {
    val owner = accountScope ?: return
    val account = currentAccount ?: return
    val clean = title.trim()
    // Titles are trimmed and must be 1 to 99 characters; anything else, or a busy or open room, is
    // ignored silently.
    if (
      !isCurrent(owner, account) ||
      state.value.busy ||
      state.value.selectedRoom != null ||
      clean.isEmpty() ||
      clean.length > 99
    ) {
      return
    }
    mutableState.value = state.value.copy(creating = true, roomError = null, createError = null)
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
        // Cancellation is rethrown so that stopping the scope is not reported as a create error.
        throw error
      } catch (error: Exception) {
        if (isCurrent(owner, account)) {
          mutableState.value = state.value.copy(createError = error.toRoomError())
        }
      } finally {
        // Success already cleared creating before open(), so this only resets it after a failure
        // or cancellation, and only while the same scope and account are still current.
        if (isCurrent(owner, account) && state.value.creating) {
          mutableState.value = state.value.copy(creating = false)
        }
      }
    }
  }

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
    // Each rename takes a new generation, so a result from an earlier request that finishes late
    // fails isCurrentRename and is dropped.
    val generation = renameGeneration + 1L
    renameGeneration = generation
    mutableState.value = state.value.copy(renaming = true, renameError = null)
    renameJob =
      owner.launch {
        try {
          val stored = service.rename(room.id, clean).getOrThrow()
          if (!isCurrentRename(owner, account, generation, room)) return@launch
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
          // A stale rename must not clear the flag that a newer rename has set.
          if (isCurrentRename(owner, account, generation, room)) {
            mutableState.value = state.value.copy(renaming = false)
          }
        }
      }
  }

  /**
   * A rename result applies only while the scope and account are unchanged, no newer rename has
   * started, and the same room is still selected.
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

  private fun showInvitation(reference: String?) {
    // Bumping the generation makes any pending resolution stale, including when the invitation is
    // cleared.
    val generation = invitationGeneration + 1L
    invitationGeneration = generation
    if (reference == null) {
      mutableState.value = state.value.copy(invitation = null)
    } else {
      resolveInvitation(reference, generation)
    }
  }

  fun retryInvitation() {
    val invitation = state.value.invitation ?: return
    // A retry while resolving or entering would start a second request, so it is skipped.
    if (invitation.resolving || invitation.entering) return
    val reference = invitation.reference
    val generation = invitationGeneration + 1L
    invitationGeneration = generation
    resolveInvitation(reference, generation)
  }

  enum class LiveStatus {
    Stopped,
    Connecting,
    Live,
    Offline,
    Unavailable,
  }
}
