/*
 * Keeps the current user announced as present in one room. At construction, a job starts a socket
 * announce and a ticker that rewrites the user's database entry every period. A watcher on the
 * room's presence data cancels that job and sets isMultiPresenceDetected when the user's entry
 * shows a Janus session this instance never registered. updateJanusSessionId records a session and
 * announces at once, as a child of the same job. close stops announcing and then conceals socket
 * and database in parallel, unless multi-presence was already detected.
 */
package fm.here.core.features.room

import fm.here.api.data.UpdatableField
import fm.here.api.features.room.data.PresenceColor
import fm.here.api.features.room.data.RoomUserUpdate
import fm.here.api.features.room.service.RoomPresenceService
import fm.here.base.coroutines.tickerFlow
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.toApi
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.data.JanusSessionId
import fm.here.core.features.room.data.toApi

import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

import timber.log.Timber

class RoomPresenceManager(
    private val coroutineScope: CoroutineScope,
    private val roomId: BoardId,
    private val roomPresenceRepository: RoomPresenceRepository,
    private val roomPresenceService: RoomPresenceService,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
) {
    /**
     * Sessions registered through updateJanusSessionId. mutableSetOf keeps insertion order, so the
     * last newly added id is the one announced, and a repeated id keeps its old position.
     */
    private val janusSessionIds = mutableSetOf<JanusSessionId>()

    private val _isMultiPresenceDetected = MutableStateFlow(false)
    val isMultiPresenceDetected: StateFlow<Boolean>
        get() = _isMultiPresenceDetected

    /**
     * Started undispatched at construction, so the job exists before the init watcher can cancel
     * it. Cancelling it stops the ticker, the socket announce and any announce launched by
     * updateJanusSessionId.
     */
    private val announceTickerJob = coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
        launch(start = CoroutineStart.UNDISPATCHED) {
            tickerFlow(ANNOUNCE_PERIOD).collect {
                announceDatabase()
            }
        }

        launch {
            roomPresenceService.announceSocket(roomId.token)
        }
    }

    init {
        // A Janus session of our own user that we don't know means another client holds the presence.
        coroutineScope.launch {
            roomPresenceRepository.observe(roomId).mapNotNull { filledData ->
                filledData.result?.get(userId)
            }.collect { roomUser ->
                if (janusSessionIds.isNotEmpty() && roomUser.janusSessionId != null && roomUser.janusSessionId !in janusSessionIds) {
                    // Only announcing stops. The watcher keeps collecting, and the flag never
                    // returns to false.
                    announceTickerJob.cancel()
                    _isMultiPresenceDetected.value = true
                }
            }
        }
    }

    fun updateJanusSessionId(janusSessionId: JanusSessionId) {
        // After detection, new sessions are neither recorded nor announced.
        if (_isMultiPresenceDetected.value) {
            return
        }

        this.janusSessionIds += janusSessionId

        coroutineScope.launch(announceTickerJob) {
            announceDatabase()
        }
    }

    internal suspend fun close() {
        if (_isMultiPresenceDetected.value) {
            return
        }

        // Waits for announces to finish, so none can land after the conceal calls below.
        announceTickerJob.cancelAndJoin()

        // Returns only after both conceal calls have completed.
        coroutineScope {
            launch {
                roomPresenceService.concealSocket(roomId.token)
            }

            launch {
                roomPresenceService.concealDatabase(roomId.token, userId.token).onFailure { t ->
                    log.e("Failed to concealDatabase: " + t.message)
                }
            }
        }
    }

    private suspend fun announceDatabase() {
        roomPresenceService.announceDatabase(
            roomId = roomId.token,
            userId = userId.token,
            update = RoomUserUpdate(
                janusSessionId = janusSessionIds.lastOrNull()?.let(JanusSessionId::toApi)?.let {
                    // With no registered session the field is ignored, so the stored session is
                    // left unchanged.
                    UpdatableField.update(it)
                } ?: UpdatableField.ignore(),
                color = UpdatableField.update(determineOwnPresenceColor()),
                name = UpdatableField.update(
                    userProfileRepository.observe().value.result?.displayName ?: "",
                ),
                state = UpdatableField.update(RoomUserUpdate.ONLINE_STATE),
            ),
        ).onFailure { t ->
            log.e("Failed to announceDatabase: " + t.message)
        }
    }

    /**
     * Takes one snapshot of the room and leaves out the user's own entry. minBy keeps the first
     * minimum in knownEntries order. With X used twice, Y once and Z never, the result is Z. With
     * no other users, it is the first entry.
     */
    private suspend fun determineOwnPresenceColor(): PresenceColor {
        val roomUsers =
            roomPresenceRepository.observe(roomId).firstOrNull()?.result ?: emptyMap()

        return PresenceColor.knownEntries.associateWith { colorCandidate ->
            roomUsers.filterKeys { it != userId }.values.count { roomUser ->
                roomUser.color.toApi() == colorCandidate
            }
        }.minBy { it.value }.key
    }

    companion object {
        private val ANNOUNCE_PERIOD = 1.minutes

        private val log
            get() = Timber.tag("RoomPresenceManager")
    }
}
