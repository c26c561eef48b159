package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.api.features.room.service.LocalSnapshotElement
import fm.here.core.features.auth.RevivedAccountManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Board and message actions of RevivedRoomsManager: adding a GIF to the board, searching GIFs,
// changing the board, editing and sending a draft message. Members used here but declared
// in other parts of the class:
//   fun getState(): StateFlow<State>
//   fun refreshRoom()
//   private fun isCurrent(owner: CoroutineScope, account: RevivedAccountManager.Account): Boolean
//   fun Exception.toRoomError(): Error
//   class State
class RevivedRoomsManager(
    private val service: LocalRoomsService,
) {
    private val mutableState = MutableStateFlow(State())
    private var accountScope: CoroutineScope? = null
    private var currentAccount: RevivedAccountManager.Account? = null
    private var foreground = false
    private var boardGeneration = 0L
    private var sendGeneration = 0L
    private var sendJob: Job? = null

    fun addGif(gif: LocalGif, sticker: Boolean) {
            changeBoard({ it }) { service.addGif(it, gif, sticker).map {} }
    }

    suspend fun gifs(
            query: String,
            sticker: Boolean,
            offset: Int = 0,
    ): Result<List<LocalGif>> {
        val owner = accountScope ?: return Result.failure(IllegalStateException("Signed out"))
        val account = currentAccount ?: return Result.failure(IllegalStateException("Signed out"))
        val room = state.value.selectedRoom ?: return Result.failure(IllegalStateException("No room"))
        val result = service.gifs(query, sticker, offset)
        // The account or room may change while the search is suspended, so a stale result is
        // reported as a failure.
        return if (isCurrent(owner, account) && state.value.selectedRoom?.id == room.id)
                result
        else
                Result.failure(IllegalStateException("Room changed"))
    }

    fun dismissBoardError() {
        mutableState.value = state.value.copy(boardError = null)
    }

    private fun changeBoard(
            optimistic: (List<LocalSnapshotElement>) -> List<LocalSnapshotElement>,
            request: suspend (String) -> Result<Unit>,
    ) {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = state.value.selectedRoom ?: return
        val snapshot = state.value.snapshot ?: return
        // Only one board change runs at a time; calls made while boardSaving is set are dropped.
        if (!foreground || !isCurrent(owner, account) || state.value.boardSaving) return
        // Each board change takes a new generation, so the result of a superseded change no longer
        // touches the state.
        val generation = ++boardGeneration
        // Still the same account, board change and selected room.
        fun current() = isCurrent(owner, account) && boardGeneration == generation && state.value.selectedRoom?.id == room.id
        // The board is updated before the request runs. Both outcomes call refreshRoom, so a
        // failed change is replaced by the room's fetched board.
        mutableState.value = state.value.copy(snapshot = snapshot.copy(elements = optimistic(snapshot.elements)), boardSaving = true, boardError = null)
        owner.launch {
            request(room.id).fold(onSuccess = {
                if (current()) {
                    mutableState.value = state.value.copy(boardSaving = false)
                    refreshRoom()
                }
            }, onFailure = {
                if (current()) {
                    // Failures that are not an Exception are wrapped so toRoomError can map them.
                    mutableState.value = state.value.copy(boardSaving = false, boardError = (it as? Exception ?: Exception(it)).toRoomError())
                    refreshRoom()
                }
            })
        }
    }

    fun editDraft(text: String) {
        // The draft is locked while a send is running, and longer text is ignored rather than cut.
        if (!state.value.sending && text.length <= 8_000 && state.value.selectedRoom != null)
                mutableState.value = state.value.copy(draft = text, error = null)
    }

    fun sendMessage() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = state.value.selectedRoom ?: return
        // Blank and length checks use the trimmed text.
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
                    // The draft is cleared only after a successful send, so a failed message can
                    // be retried.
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
                // Only the latest send for the same account and room clears the sending flag.
                if (current()) {
                    mutableState.value = state.value.copy(sending = false)
                }
            }
        }
    }

}
