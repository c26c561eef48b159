/*
 * Keeps a live lobby for one user by fetching it again each time a refresh is triggered, and
 * forwards room create, update, leave and delete calls to the lobby service. Refresh triggers come
 * from four sources: a 30-second ticker gated on the socket being connected, presence changes,
 * room summary changes from the room repository, and successful leave or delete calls. These
 * triggers are merged and throttled over 5 seconds. Each trigger fetches the lobby and converts
 * the result or error to core types, then folds it into a state that keeps the last good lobby.
 * Both flows are built lazily on first use and run in the given scope only while they have
 * subscribers.
 */
package fm.here.core.features.lobby

import fm.here.api.features.lobby.service.LobbyService
import fm.here.api.features.room.service.RoomPresenceService
import fm.here.api.sockets.SocketService
import fm.here.base.coroutines.gateBy
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.throttle
import fm.here.base.coroutines.tickerFlow
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.BoardId
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.features.lobby.data.Lobby
import fm.here.core.features.lobby.data.LobbyError
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.core.features.lobby.data.toCore
import fm.here.core.features.lobby.data.toLobbyError
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.toApi
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

class LobbyRepository(
    private val coroutineScope: CoroutineScope,
    private val environmentConfig: EnvironmentConfig,
    private val lobbyService: LobbyService,
    private val roomPresenceService: RoomPresenceService,
    private val roomRepository: RoomRepository,
    private val socketService: SocketService,
    private val userId: String,

    ) {
    companion object {
        internal val log get() = Timber.tag("LobbyRepo")
    }

    /**
     * Has no replay and no buffer, so an emit made while the lobby is not being observed is
     * dropped rather than queued.
     */
    private val leaveRoomRefresh = MutableSharedFlow<Unit>() // User left or deleted a room

    /**
     * Replay of 1 lets a new subscriber get the latest trigger at once, so it starts with a fetch.
     * WhileSubscribed stops the ticker and the other sources when nothing collects.
     */
    private val roomSummaryRefreshTrigger: Flow<Unit> by lazy {
        merge(
            tickerFlow(30.seconds).gateBy(
                socketService.state.mapState { it == SocketService.State.Connected }
            ), // Periodic refresh while the socket is connected
            roomPresenceService.onAnyChange().map { }, // Refresh when someone joins or leaves
            leaveRoomRefresh, // Refresh after leaving or deleting a room
            roomRepository.observeRoomSummaryChanges()
        ).throttle(5.seconds).shareIn(coroutineScope, SharingStarted.WhileSubscribed(), 1)
    }

    /**
     * The state starts as an empty ResultWithError until the first fetch ends. mapLatest cancels a
     * fetch still in flight when a newer trigger arrives.
     */
    private val stateFlow: StateFlow<ResultWithError<Lobby, LobbyError>> by lazy {
        roomSummaryRefreshTrigger.onEach { log.d("Lobby refresh triggered") }
            .mapLatest { lobbyService.fetch(userId) }.map { result ->
                val error = result.error
                // The error keeps the service's room id, if any, so the LobbyError can name the
                // room that failed.
                if (error != null) {
                    log.e("Failed to fetch lobby: ${error.message}")
                    ResultWithError<Lobby, LobbyError>(
                        null,
                        error.toLobbyError(
                            UserId(userId),
                            error.roomId?.toCore()
                        )
                    )
                } else {
                    // A null error is taken to mean a result is present; each room is converted
                    // using the UI config.
                    ResultWithError<Lobby, LobbyError>(result.result!!
                        .map { it.toCore(environmentConfig.ui) }
                        .toImmutableList()
                        .let { Lobby(it) })
                }
            }.runningReduce { acc, item ->
                // Keep the last known lobby when a refresh fails
                if (item.result != null) {
                    item
                } else {
                    // For example, after lobby A loads and a later fetch fails with E, the state
                    // is (A, E); a later success B gives (B, null). The first item passes
                    // unreduced, so an initial failure gives (null, E).
                    ResultWithError(acc.result, item.error)
                }
            }.stateIn(
                coroutineScope,
                SharingStarted.WhileSubscribed(),
                ResultWithError<Lobby, LobbyError>(null)
            )
    }

    /**
     * Every caller gets the same shared StateFlow; the first call builds the trigger and fetch
     * chain.
     */
    fun observe() = stateFlow

    /**
     * Runs in the repository scope's context and uses the userId passed in, not the constructor's.
     * It does not trigger a lobby refresh itself.
     */
    suspend fun createIfNeeded(
        userId: String,
        roomId: BoardId
    ): Result<RoomSummary> = withContext(coroutineScope.coroutineContext) {
        lobbyService.createIfNeeded(
            userId = userId,
            roomId = roomId.token
        ).map { it.toCore(environmentConfig.ui) }
    }

    suspend fun update(
        userId: String,
        room: Room
    ): Result<Unit> = withContext(coroutineScope.coroutineContext) {
        lobbyService.update(
            userId = userId,
            room = room.toApi()
        )
    }

    /**
     * On success it fires leaveRoomRefresh, which reaches a fetch through the throttle. On failure
     * it maps the throwable to a LobbyError that carries the constructor's user and this room.
     */
    suspend fun leave(roomId: BoardId): ResultOrError<Unit, LobbyError> = withContext(coroutineScope.coroutineContext) {
        lobbyService.leave(roomId.token)
            .onSuccess { leaveRoomRefresh.emit(Unit) }
            .onFailure {
                log.w("Failed to leave room: ${it.message}")
                log.e("Failed to leave room")
            }
            .fold(onSuccess = {
                ResultOrError.success(Unit)
            }, onFailure = {
                ResultOrError.failure(
                    it.toLobbyError(
                        UserId(userId),
                        roomId
                    )
                )
            })
    }

    /**
     * Matches leave except that it calls the service's delete; it fires the same refresh and maps
     * errors the same way.
     */
    suspend fun delete(
        roomId: BoardId
    ): ResultOrError<Unit, LobbyError> = withContext(coroutineScope.coroutineContext) {
        lobbyService.delete(roomId.token)
            .onSuccess { leaveRoomRefresh.emit(Unit) }
            .onFailure {
                log.w("Failed to delete room: ${it.message}")
                log.e("Failed to delete room")
            }
            .fold(onSuccess = {
                ResultOrError.success(Unit)
            }, onFailure = {
                ResultOrError.failure(
                    it.toLobbyError(
                        UserId(userId),
                        roomId
                    )
                )
            })
    }
}
