package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomAccessDeniedException
import fm.here.api.features.room.service.LocalRoomFullException
import fm.here.api.features.room.service.LocalRoomLink
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalRoomsHttpException
import fm.here.api.features.room.service.LocalRoomsProtocolException
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.core.features.auth.RevivedAccountManager
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RevivedRoomsManager(
    private val service: LocalRoomsService,
    private val accounts: StateFlow<RevivedAccountManager.State>
) {
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private var accountScope: CoroutineScope? = null
    private var currentAccount: RevivedAccountManager.Account? = null

    private var foreground = false
    private var visible = false
    private var heldInBackground = false

    // Each generation counter invalidates results of work started before the last reset.
    private var refreshPending = false
    private var liveJob: Job? = null
    private var liveGeneration = 0L
    private var contentJob: Job? = null
    private var roomGeneration = 0L
    private var boardGeneration = 0L
    private var reactionGeneration = 0L
    private var noteJob: Job? = null
    private var noteGeneration = 0L
    private var sendJob: Job? = null
    private var sendGeneration = 0L
    private var renameJob: Job? = null
    private var renameGeneration = 0L
    fun setForeground(visible: Boolean) { this.visible = visible; applyForeground() }
    fun holdInBackground(hold: Boolean) { heldInBackground = hold; applyForeground() }

    // Room work runs while the screen is visible or explicitly held in the background.
    private fun applyForeground() {
        val value = visible || heldInBackground
        // Nothing happens while the combined flag is unchanged, so repeated calls neither restart
        // nor stop work twice.
        if (foreground == value) return
        foreground = value
        if (value) { refreshRoom(); retryRoomUpdates() } else {
            stopRoomWork()
            // Leaving the foreground drops loaded content and stops the live stream.
            mutableState.value = state.value.copy(content = null, loadingContent = false, error = null, liveStatus = LiveStatus.Stopped)
        }
    }

    fun retryRoomUpdates() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = state.value.selectedRoom ?: return
        // The active-job check keeps a single collector per room, so repeated retries do not open
        // parallel streams.
        if (!foreground || !isCurrent(owner, account) || liveJob?.isActive == true) return
        // Bumping the generation makes any earlier collector's updates fail the currency check.
        val generation = ++liveGeneration
        mutableState.value = state.value.copy(liveStatus = LiveStatus.Connecting)
        liveJob = owner.launch {
            try {
                service.updates(room.id).collect { update ->
                    if (!isRetryRoomUpdatesCurrent(owner, account, generation, room)) return@collect
                    val current = state.value
                    mutableState.value = when {
                        current.liveStatus == LiveStatus.Offline -> current.copy(connection = update.connection)
                        current.connection == null -> current.copy(connection = update.connection)
                        // An update whose connection generation differs from the stored one marks
                        // the room Offline and keeps the old connection. While Offline, later
                        // updates only replace the connection and leave the status as it is.
                        current.connection.generation == update.connection.generation -> current.copy(connection = update.connection)
                        else -> current.copy(liveStatus = LiveStatus.Offline)
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that a stopped collector is not reported as a room
                // error.
                throw error
            } catch (error: Exception) {
                // Only the run that is still current may clear content and report a failure. A
                // superseded or stopped run fails silently.
                if (isRetryRoomUpdatesCurrent(owner, account, generation, room)) {
                    clearContent()
                    mutableState.value = state.value.copy(error = error.toRoomError(), liveStatus = LiveStatus.Unavailable)
                }
            }
        }
    }

    /**
     * An update counts only while the room is in the foreground, the account and scope are
     * unchanged, no newer stream has started, and the same room is still selected.
     */
    private fun isRetryRoomUpdatesCurrent(
        owner: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
        room: LocalRoomSummary
    ): Boolean = foreground &&
        isCurrent(owner, account) &&
        liveGeneration == generation &&
        state.value.selectedRoom?.id == room.id

    private fun clearContent() {
        // The generation is bumped before the job is cancelled, so a late result from the old load
        // is discarded.
        roomGeneration += 1
        refreshPending = false

        contentJob?.cancel(); contentJob = null
        mutableState.value = state.value.copy(
            content = null, loadingContent = false, error = null)
    }

    private fun stopRoomWork() {
        boardGeneration += 1; reactionGeneration += 1
        mutableState.value = state.value.copy(board = null, reacting = false)
        noteGeneration += 1; noteJob?.cancel(); noteJob = null
        mutableState.value = state.value.copy(
            note = state.value.note?.let { it.copy(saving = false, error = if (it.saving) Error.Network else it.error) })
        sendGeneration += 1; sendJob?.cancel(); sendJob = null
        // An interrupted send is likewise reported as a network error.
        mutableState.value = state.value.copy(sending = false, sendError = if (state.value.sending) Error.Network else state.value.sendError)
        renameGeneration += 1; renameJob?.cancel(); renameJob = null
        mutableState.value = state.value.copy(renaming = false)
        liveGeneration += 1; liveJob?.cancel(); liveJob = null
        clearContent()
    }

    /**
     * Identity comparison means any new account or scope makes running work stale.
     */
    private fun isCurrent(owner: CoroutineScope, account: RevivedAccountManager.Account): Boolean =
        accountScope === owner && accounts.value.account === account

    /**
     * HTTP 401, 403, 404, 409 and 429 get specific errors. Any other status, and any unrecognised
     * exception, maps to Unavailable.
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

    enum class Error {
        Network, NotFound, NoPermission, RoomFull, SessionExpired, RateLimited, Conflict, InvalidResponse, Unavailable, UnreadablePhoto
    }

    data class Invitation(
        val reference: String,
        val room: LocalRoomLink? = null,
        val resolving: Boolean = false,
        val entering: Boolean = false,
        val error: Error? = null
    )

    enum class LiveStatus { Stopped, Connecting, Live, Offline, Unavailable }

    data class NoteEditor(
        val id: String,
        val original: String,
        val revision: String,
        val draft: String = original,
        val saving: Boolean = false,
        val error: Error? = null,
        val isNew: Boolean = false
    )

}
