/*
 * Wraps the room waitlist service for one user. observe turns the service's stream into lists of
 * core waitlist users, dropping entries that fail to convert and keeping the last good list when
 * an error arrives. waitForAdmittance builds on observe: it watches the user's own state and adds
 * the user unless they are already allowed. It then waits up to a minute for a decision, and
 * afterwards cancels the watch and tries to remove the entry. allow and deny pass a decision to
 * the service on the repository scope's context.
 */
package fm.here.core.features.room

import fm.here.api.features.room.service.RoomWaitlistService
import fm.here.core.data.BoardId
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toApi
import fm.here.core.data.toImmutableList
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.room.data.RoomMemberError
import fm.here.core.features.room.data.WaitlistState
import fm.here.core.features.room.data.WaitlistUser
import fm.here.core.features.room.data.toCore
import fm.here.core.features.room.data.toRoomMemberError
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * userId is the user that waitForAdmittance adds, watches and removes.
 */
class RoomWaitlistRepository internal constructor(
    private val authManager: AuthManager,
    private val coroutineScope: CoroutineScope,
    private val roomWaitlistService: RoomWaitlistService,
    private val userId: UserId,
) {
    companion object {
        private val log get() = Timber.tag("WaitlistRepo")
    }

    /**
     * The first emission passes through unchanged, so an error before any list gives a null
     * result. After that, a list followed by an error yields the earlier list paired with the new
     * error.
     */
    fun observe(roomId: BoardId) = roomWaitlistService.observe(roomId.token).map { result ->
        result.fold(
            onSuccess = { list ->
                val users = list.mapNotNull { Result ->
                    Result.fold(
                        onSuccess = { it.toCore() },
                        onFailure = {
                            log.e("Failed to parse waitlist: ${it.message}")
                            null
                        }
                    )
                }
                ResultWithError<PersistentList<WaitlistUser>, RoomMemberError>(result = users.toImmutableList())
            },
            onFailure = {
                log.e("Failed to fetch waitlist: ${it.message}")
                ResultWithError(null, it.toRoomMemberError(roomId, null))
            }
        )
    }.runningReduce { acc, new ->
        // Keep the last known list when only an error arrives
        if (new.result != null) new else ResultWithError(acc.result, new.error)
    }

    suspend fun waitForAdmittance(roomId: BoardId): Result<Boolean> = try {
        Result.success(run {
            // A child Job of the scope's Job ends the watch when the repository scope ends, and
            // lets the finally block cancel it without cancelling the parent.
            val statusScope = CoroutineScope(coroutineScope.coroutineContext + Job(coroutineScope.coroutineContext[Job]))
            // Error-only emissions are skipped, and a null state means the user is not in the
            // list. Because stateIn suspends until a first value arrives, status.value holds a
            // real reading on the next line.
            val status = observe(roomId)
                .mapNotNull { it.result }
                .map { list -> list.firstOrNull { it.userId == userId } }
                .map { user -> user?.state }
                .stateIn(statusScope)

            try {
                // An allowed user skips the add, but the finally block still asks for removal.
                if (status.value == WaitlistState.Allowed) {
                    true
                } else {
                    // If the add fails, getOrThrow throws, and the outer catch turns that into a
                    // failed Result.
                    roomWaitlistService
                        .add(roomId.token, userId.token, authManager.user.value?.displayName ?: "")
                        .getOrThrow()

                    val new = withTimeoutOrNull(1.minutes) {
                        // Skips values until the user appears, then skips Waiting values. The first
                        // other value decides, and that may be null if the user is no longer in the
                        // list. After one minute, null counts as not allowed.
                        status.dropWhile { it == null }.dropWhile { it == WaitlistState.Waiting }.firstOrNull()
                    }
                    log.d("status: $new")
                    // Any state other than Allowed, or null, gives false.
                    new == WaitlistState.Allowed
                }
            } finally {
                statusScope.cancel()
                // Removal is capped at one second, and its outcome is ignored.
                withTimeoutOrNull(1.seconds) {
                    roomWaitlistService.remove(roomId.token, userId.token)
                }
            }
        })
    } catch (e: TimeoutCancellationException) {
        Result.failure(e)
    } catch (e: CancellationException) {
        // Other cancellations are rethrown so the caller's cancellation still propagates.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }.onFailure { log.e("Failed to wait: ${it.message}") }

    /**
     * The service result is returned unchanged. Only the coroutine context changes.
     */
    suspend fun allow(roomId: BoardId, userId: UserId) = withContext(coroutineScope.coroutineContext) {
        roomWaitlistService.allow(roomId.token, userId.token)
    }

    suspend fun deny(roomId: BoardId, userId: UserId) = withContext(coroutineScope.coroutineContext) {
        roomWaitlistService.deny(roomId.token, userId.token)
    }
}
