/*
 * Wraps the room service for the room feature. One-shot suspend calls turn API results into core
 * types, log failures through a tagged Timber logger, and return Result or ResultOrError. Live
 * room data goes through a per-room cache of StateFlows built on the service's observe stream, and
 * the multi-room and chat-sound flows reuse that cache. A successful notification change emits on
 * a shared trigger, which observeRoomSummaryChanges exposes to listeners.
 */
package fm.here.core.features.room

import android.net.Uri

import fm.here.api.features.room.data.CanJoinResponse
import fm.here.api.features.room.data.CreateRoomRequest
import fm.here.api.features.room.data.RoomUpdate
import fm.here.api.features.room.data.SpawnCameraRequest
import fm.here.api.features.room.service.RoomService
import fm.here.base.coroutines.DerivedStateFlow
import fm.here.base.coroutines.stateFlowOf
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.BoardElementId
import fm.here.core.data.BoardId
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.data.Url
import fm.here.core.data.UpdatableField
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomChatSound
import fm.here.core.features.room.data.RoomError
import fm.here.core.features.room.data.VideoServer
import fm.here.core.features.room.data.toApi
import fm.here.core.features.room.data.toCore
import fm.here.core.features.room.data.toRoomError
import fm.here.core.util.getStateFlow

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * userId is the current user's id; it is sent in room-creation and camera-spawn requests.
 */
class RoomRepository(
    private val coroutineScope: CoroutineScope,
    internal val environmentConfig: EnvironmentConfig,

    private val roomService: RoomService,
    private val userId: String
) {

    /**
     * Emits a signal after the notification settings of a room were changed successfully.
     */
    private val roomSummaryEditTrigger = MutableSharedFlow<Unit>()

    /**
     * The error field takes precedence, and the result is read only when the error is null. A null
     * result without an error makes checkNotNull throw instead of returning a failure.
     */
    suspend fun fetch(roomId: BoardId): ResultOrError<Room, RoomError> =
        roomService.fetch(roomId.token).run {
            error?.let {
                log.w("Failed to fetch: ${it.message}")
                // Logs the error's class name alongside the warning with its message.
                log.e("Failed to fetch: ${it::class.java.simpleName}")
                ResultOrError.failure(it.toRoomError())
            } ?: ResultOrError.success(checkNotNull(result).toCore(environmentConfig.ui))
        }

    /**
     * An empty input returns a constant empty map and never combines zero flows. Rooms whose
     * latest entry has no result are left out. For ids A and B, where B has so far produced only
     * an error, the map holds just A. Rooms that share an id collapse to the last one.
     */
    fun observe(roomIds: Collection<BoardId>): StateFlow<PersistentMap<BoardId, Room>> =
        if (roomIds.isEmpty()) stateFlowOf(emptyImmutableMap())
        else roomIds.map { observe(it) }
            .let { flows ->
                DerivedStateFlow(
                    { flows.map { it.value }.mapNotNull { it.result }.associateBy { it.id }.toPersistentMap() },
                    combine(flows) { results ->
                        results.toList().mapNotNull { it.result }.associateBy { it.id }.toPersistentMap()
                    }
                )
            }

    /**
     * Keyed by room id and filled through getStateFlow, so it is the single place where per-room
     * flows are kept.
     */
    private val roomStateFlows: MutableMap<BoardId, StateFlow<ResultWithError<Room, RoomError>>> = mutableMapOf()

    fun observe(roomId: BoardId): StateFlow<ResultWithError<Room, RoomError>> =
        roomStateFlows.getStateFlow(coroutineScope, roomId, 5000L) {
            // Each service update is converted to a core room plus a core error, and either part
            // may be null.
            roomService.observe(roomId.token)
                .map { resultOrError ->
                    ResultWithError(
                        resultOrError.result?.toCore(environmentConfig.ui),
                        resultOrError.error?.toRoomError()
                    )
                }
                // Keeps the last known room while the latest update is an error
                .runningReduce { previous, current ->
                    ResultWithError(current.result ?: previous.result, current.error)
                }
        }

    /**
     * A new StateFlow is built on every call and is not cached. Sounds appear only when
     * chatSoundsEnabled is exactly true. A missing room (null) or false yields an empty list.
     */
    fun observeRoomChatSounds(roomId: BoardId): StateFlow<List<RoomChatSound>> {
        val soundsFlow = flow {
            // Default sounds are requested each time this cold flow starts. A failed request maps
            // to an empty list.
            emit(roomService.getDefaultChatSounds())
        }.map { result -> result.getOrNull()?.defaultChatSounds?.toCore().orEmpty() }

        val roomChatSoundFlow = observe(roomId)
            .map { it.result?.chatSoundsEnabled }

        // combine waits until both the sounds and the room flag have emitted, and the initial
        // value covers that gap.
        return combine(soundsFlow, roomChatSoundFlow) { sounds, chatSoundsEnabled ->
            if (chatSoundsEnabled == true) sounds else emptyList()
        }
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), emptyList())
    }

    /**
     * Create a new room.
     *
     * @param templateOrRoomId Optional ID of the room to use as template.
     */
    suspend fun createRoom(
        roomName: String,
        templateOrRoomId: BoardId?,
        isPrivate: Boolean = false
    ): Result<BoardId> = coroutineScope.coroutineContext.let {
        // The request runs with the repository scope's context, dispatcher and job included, not
        // the caller's.
        withContext(it) {
            // isOpen is the inverse of isPrivate, anonymous access is always disabled, and
            // platform and client are fixed strings.
            roomService.createRoom(
                CreateRoomRequest(
                    userId = UserId(userId),
                    roomName = roomName,
                    platform = "Android",
                    client = "Android",
                    isOpen = !isPrivate,
                    allowAnonymous = false,
                    templateOrRoomId = templateOrRoomId?.toApi(),
                )
            ).onFailure {
                log.e("Failed to createRoom: ${it.message}")
            }.map { it.roomId.toCore() }
        }
    }

    /**
     * Every field defaults to ignore, so a caller sends only the fields it sets explicitly.
     */
    suspend fun update(
        roomId: BoardId,
        title: UpdatableField<String> = UpdatableField.ignore(),
        backgroundUrl: UpdatableField<Url> = UpdatableField.ignore(),
        joinMode: UpdatableField<Room.JoinMode> = UpdatableField.ignore(),
        chatSoundsEnabled: UpdatableField<Boolean> = UpdatableField.ignore()
    ): Result<Unit> = coroutineScope.coroutineContext.let {
        withContext(it) {
            roomService.update(
                roomId.token,
                RoomUpdate(
                    title = title.toApi(),
                    backgroundUrl = backgroundUrl.toApi(Url::toApi),
                    joinMode = joinMode.toApi {
                        // A join mode with no API form throws here, inside the coroutine, instead
                        // of becoming a failed Result.
                        checkNotNull(it.toApi())
                    },
                    chatSoundsEnabled = chatSoundsEnabled.toApi()
                )
            ).run {
                // Uses the same error-first rule as fetch, so a null result with no error throws.
                error?.let { e ->
                    log.e("Failed to update: ${e.message}")
                    Result.failure(e)
                } ?: Result.success(checkNotNull(result))
            }
        }
    }

    suspend fun uploadBackground(
        roomId: BoardId,
        uri: Uri
    ): Result<Url> = coroutineScope.coroutineContext.let {
        withContext(it) {
            // mapCatching turns a missing URL into a failure, so callers never receive a success
            // without a URL.
            roomService.uploadBackground(roomId.token, uri)
                .mapCatching { result -> result.url.toCore() ?: error("empty url") }
                .onFailure {
                    // Logs the full throwable at warning level and then the message alone at error
                    // level.
                    log.w(it, "Failed to uploadBackground")
                    log.e("Failed to uploadBackground: ${it.message}")
                }
        }
    }

    /**
     * Resolves either form of identifier to a concrete board id.
     */
    suspend fun resolve(roomIdOrAlias: RoomIdOrAlias): Result<BoardId> = roomService.resolve(
        roomIdOrAlias.token
    ).onFailure {
        log.e("Failed to resolve: ${it.message}")
    }.map { it.toCore() }

    /**
     * Only the isAllowed flag of the response reaches callers.
     */
    suspend fun canJoin(roomId: BoardId): Result<Boolean> = roomService.canJoin(
        roomId.token
    ).onFailure {
        log.e("Failed to canJoin: ${it.message}")
    }.map(CanJoinResponse::isAllowed)

    suspend fun getVideoServer(roomId: BoardId): Result<VideoServer> = roomService.getVideoServer(
        roomId.token
    ).onFailure {
        log.e("Failed to getVideoServer: ${it.message}")
    }.map { VideoServer(it.server) }

    /**
     * Unlike the other calls, failures here pass through without being logged.
     */
    suspend fun spawnCamera(
        roomId: BoardId,
        isVideoOn: Boolean,
        isAudioOn: Boolean
    ): Result<BoardElementId> = roomService.spawnCamera(
        SpawnCameraRequest(
            uid = UserId(userId),
            roomId = roomId.toApi(),
            isVideoOn = isVideoOn,
            isAudioOn = isAudioOn
        )
    ).map { it.cameraElementId.toCore() }

    /**
     * Emits a signal every time the notification settings of a room were changed.
     */
    internal fun observeRoomSummaryChanges(): Flow<Unit> = roomSummaryEditTrigger

    /**
     * The userId parameter shadows the constructor's userId, and only the passed value reaches the
     * service.
     */
    suspend fun setNotifications(
        roomId: BoardId,
        userId: String,
        mute: Boolean
    ): ResultOrError<Unit, RoomError> {
        return roomService.setNotifications(roomId.token, userId, mute)
            .onSuccess {
                // Emits only after success. With no buffer, this suspends until every current
                // subscriber has received the signal.
                roomSummaryEditTrigger.emit(Unit)
            }
            .onFailure {
                log.e("Failed to setNotifications: ${it.message}")
            }
            .run {
                // Failures that are not a RoomError are replaced by RoomError.Unexpected for this
                // room.
                fold(
                    onSuccess = { ResultOrError.success(it) },
                    onFailure = { ResultOrError.failure(it as? RoomError ?: RoomError.Unexpected(roomId)) }
                )
            }
    }

    companion object {
        /**
         * A getter rather than a stored value, because Timber's tag applies only to the next log
         * call, so every use re-applies it.
         */
        internal val log
            get() = Timber.tag("RoomRepo")
    }
}
