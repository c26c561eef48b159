package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomActivity
import fm.here.api.features.room.service.LocalRoomSnapshot
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.core.features.auth.RevivedAccountManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RevivedRoomsManager(
) {
    private val mutableState = MutableStateFlow(State())
    /**
     * Read-only view of mutableState. StateFlow drops a value equal to the current one, so writing
     * an unchanged copy of State emits nothing.
     */
    val state: StateFlow<State> = mutableState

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
        val boardError: Error? = null
    ) {
        /**
         * Counts only lobby-level work: loading the list, opening a room and creating one. Content
         * loading, sending, reacting, renaming and board saves leave it false.
         */
        val busy: Boolean get() = loading || openingRoomId != null || creating
    }

    /**
     * One set of kinds shared by every error field in State.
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

    enum class LiveStatus {
        Stopped,
        Connecting,
        Live,
        Offline,
        Unavailable
    }
}
