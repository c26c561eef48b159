package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalRoomsHttpException
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.api.features.room.service.LocalSnapshotReaction
import fm.here.core.features.auth.RevivedAccountManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RevivedRoomsManager(
    private val service: LocalRoomsService,
) {
    enum class LiveStatus { Stopped, Connecting, Live, Offline, Unavailable }

    private var accountScope: CoroutineScope? = null
    private var currentAccount: RevivedAccountManager.Account? = null
    private val mutableState = MutableStateFlow(State())
    private var foreground = false
    private var roomGeneration = 0L
    private var reactionGeneration = 0L
    private var liveGeneration = 0L
    private var liveJob: Job? = null

    // -- Reaction toggling -----------------------------------------------------

    fun toggleReaction(messageId: String, emoji: String?, customReaction: String?) {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = mutableState.value.selectedRoom ?: return
        val existing = mutableState.value.snapshot ?: return
        val uid = account.uid ?: return
        // Exactly one of emoji and customReaction must be given.
        if ((emoji == null) == (customReaction == null)) return
        // Only one reaction request may be in flight; a second toggle is ignored until reacting is
        // cleared.
        if (!foreground || !isCurrent(owner, account) || mutableState.value.reacting != null) return
        val oldMessage = existing.messages.firstOrNull { it.id == messageId } ?: return
        val updatedMessage = oldMessage.copy(
            reactions = toggledReaction(oldMessage.reactions, uid, account.displayName ?: account.username, emoji, customReaction)
        )
        // A newer toggle bumps the generation, so this request's completion no longer clears
        // reacting, reports an error or triggers a refresh.
        reactionGeneration += 1
        val generation = reactionGeneration
        // The optimistic change is applied before the request and is not rolled back on failure;
        // the refresh in finally replaces it with the server snapshot.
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
                // Cancellation is rethrown so that stopping the scope is not reported as a
                // reaction error.
                throw cancellation
            } catch (e: Exception) {
                if (isToggleReactionCurrent(owner, account, generation, room)) {
                    mutableState.value = mutableState.value.copy(reactionError = toRoomError(e))
                }
            } finally {
                if (isToggleReactionCurrent(owner, account, generation, room)) {
                    mutableState.value = mutableState.value.copy(reacting = null)
                    refreshRoom()
                }
            }
        }
    }

    private fun isToggleReactionCurrent(
        owner: CoroutineScope,
        account: RevivedAccountManager.Account,
        generation: Long,
        room: LocalRoomSummary,
    ): Boolean =
        isCurrent(owner, account) &&
            reactionGeneration == generation &&
            mutableState.value.selectedRoom?.id == room.id

    private fun toggledReaction(
        current: List<LocalSnapshotReaction>,
        uid: String,
        displayName: String,
        emoji: String?,
        customEmoji: String?,
    ): List<LocalSnapshotReaction> {
        val matches = { reaction: LocalSnapshotReaction ->
            reaction.creator == uid && reaction.reaction == emoji && reaction.customReaction == customEmoji
        }
        // If this user already has the identical reaction, every such entry is removed; otherwise
        // one is appended.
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

    private var contentJob: Job? = null
    private var refreshPending = false

    fun refreshRoom() {
        val owner = accountScope ?: return
        val account = currentAccount ?: return
        val room = mutableState.value.selectedRoom ?: return
        if (!foreground || !isCurrent(owner, account)) return
        // A refresh requested during loading is coalesced into a single pending flag, replayed
        // from finally.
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
                    val endLive = e is LocalRoomsHttpException &&
                        setOf(401, 403, 404, 429).contains(e.statusCode)
                    if (endLive) {
                        // Stop live updates for this room.
                        liveGeneration += 1
                        liveJob?.cancel()
                        liveJob = null
                        // The pending refresh is dropped so finally does not refetch a room that
                        // just became unavailable.
                        refreshPending = false
                        mutableState.value = mutableState.value.copy(liveStatus = LiveStatus.Unavailable)
                    }
                    mutableState.value = mutableState.value.copy(snapshot = null, error = toRoomError(e))
                }
            } finally {
                if (isRefreshRoomCurrent(owner, account, generation, room)) {
                    mutableState.value = mutableState.value.copy(contentLoading = false)
                    // This runs after contentLoading is cleared; otherwise the replay would only
                    // set the pending flag again.
                    if (refreshPending) refreshRoom()
                }
            }
        }
    }
}
