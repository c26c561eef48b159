package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomsService
import fm.here.core.features.auth.RevivedAccountManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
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
    internal var accountScope: CoroutineScope? = null
    internal var currentAccount: RevivedAccountManager.Account? = null
    private var foreground = false
    private var visible = false
    private var heldInBackground = false
    private var refreshPending = false
    private var liveGeneration = 0L
    private var roomGeneration = 0L
    private var invitationGeneration = 0L
    private var boardGeneration = 0L
    private var noteGeneration = 0L
    private var reactionGeneration = 0L
    private var renameGeneration = 0L
    private var sendGeneration = 0L
    private var contentJob: Job? = null
    private var activityJob: Job? = null
    private var liveJob: Job? = null
    private var noteJob: Job? = null
    private var renameJob: Job? = null
    private var sendJob: Job? = null
    internal val mutableState = MutableStateFlow(State())
    private val state = mutableState.asStateFlow()

    init {
        scope.launch {
            // Only a change to a different account instance restarts the account handling.
            accounts.map { it.account }
                .distinctUntilChanged { old, new -> old === new }
                .collectLatest(::handleAccount)
        }
    }

    fun getState(): StateFlow<State> = state

    fun refresh() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        if (!isCurrent(owner, account) || state.value.busy || state.value.selectedRoom != null) return
        mutableState.value = state.value.copy(refreshing = true, error = null)
        owner.launch {
            try {
                val rooms = service.list().getOrThrow()
                // Results are written only while isCurrent still holds for the captured scope and
                // account, so a switch during the request drops them.
                if (isCurrent(owner, account)) {
                    // This replaces the whole state: only activity and invitation carry over, and
                    // every other field returns to its default.
                    mutableState.value = State(
                        account = account,
                        rooms = rooms,
                        activity = state.value.activity,
                        bootstrapping = true,
                        invitation = state.value.invitation,
                    )
                    refreshActivity()
                }
            } catch (failure: CancellationException) {
                // Cancellation is rethrown before the generic catch so a cancelled request ends
                // quietly instead of showing up as a room error.
                throw failure
            } catch (error: Exception) {
                if (isCurrent(owner, account)) mutableState.value = state.value.copy(error = toRoomError(error))
            } finally {
                // The refreshing flag is cleared on success and on failure, but only for the
                // account that started the refresh.
                if (isCurrent(owner, account)) mutableState.value = state.value.copy(refreshing = false)
            }
        }
    }

    fun refreshActivity() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        // Activity is requested for the first 30 rooms at most. The call is skipped when there are
        // no rooms or a request is already running.
        val ids = state.value.rooms.take(30).map { it.id }
        if (!isCurrent(owner, account) || ids.isEmpty() || activityJob?.isActive == true) return
        activityJob = owner.launch {
            // On failure the previous activity map stays as it is.
            val activity = service.activity(ids).getOrNull() ?: return@launch
            if (isCurrent(owner, account)) {
                // Rooms with duplicate ids keep the last entry.
                mutableState.value = state.value.copy(activity = activity.associateBy { it.id })
            }
        }
    }

    fun open(roomId: String) {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        if (!isCurrent(owner, account) || state.value.busy || state.value.selectedRoom != null) return
        // An id not in the current room list is ignored.
        val room = state.value.rooms.firstOrNull { it.id == roomId } ?: return
        mutableState.value = state.value.copy(entering = roomId, error = null)
        owner.launch {
            try {
                service.enter(room.id).getOrThrow()
                if (isCurrent(owner, account)) {
                    mutableState.value = state.value.copy(selectedRoom = room)
                    // Room data is loaded only in the foreground; otherwise the room is selected
                    // without loading it.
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
                if (isCurrent(owner, account)) mutableState.value = state.value.copy(entering = null)
            }
        }
    }

}
