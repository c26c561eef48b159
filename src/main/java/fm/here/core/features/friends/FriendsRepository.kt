/*
 * Exposes the user's friend data as shared StateFlows and wraps friend actions as suspending calls
 * that return ResultOrError. Pending and sent requests come straight from the service stream. The
 * friend id set is reloaded whenever a merged trigger stream fires: a manual refresh, any request
 * change, or a five-minute ticker that runs only while the socket is connected. Actions run in the
 * repository scope's context, log failures and convert throwables to FriendsError. unfriend also
 * fires the refresh trigger so the friend set reloads.
 */
package fm.here.core.features.friends

import fm.here.api.features.friends.service.FriendsService
import fm.here.api.sockets.SocketService
import fm.here.base.coroutines.gateBy
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.throttle
import fm.here.base.coroutines.tickerFlow
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.features.friends.data.FriendsError
import fm.here.core.features.friends.data.SuggestedFriend
import fm.here.core.features.friends.data.toCore
import fm.here.core.features.friends.data.toFriendsError
import fm.here.core.features.presence.OnlineStatusRepository
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FriendsRepository(
    private val connectivityManager: ConnectivityManager,
    private val coroutineScope: CoroutineScope,
    internal val friendsService: FriendsService,
    internal val onlineStatusRepository: OnlineStatusRepository,
    private val socketService: SocketService,
    private val userId: UserId
) {

    companion object {
        /**
         * A getter rather than a stored value, because a Timber tag applies only to the next log
         * call and must be set again each time.
         */
        internal val log get() = Timber.tag("FriendsRepo")
    }

    /**
     * Holds ResultWithError(null) until the first mapped value arrives. With WhileSubscribed() and
     * no timeout, the upstream service stream is collected only while this flow has subscribers.
     */
    val pendingRequests: StateFlow<ResultWithError<PersistentSet<UserId>, FriendsError>> =
        friendsService.pendingRequests(userId)
            .let(::FriendRequestsMapFlow)
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = ResultWithError(null)
            )

    /**
     * Same sharing and initial value as pendingRequests, but fed by the service's sent-requests
     * stream.
     */
    val sentRequests: StateFlow<ResultWithError<PersistentSet<UserId>, FriendsError>> =
        friendsService.sentRequests(userId)
            .let(::FriendRequestsMapFlow)
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = ResultWithError(null)
            )

    // Replays the last trigger; an initial emission starts the first friends load.
    private val friendsRefreshTrigger = MutableSharedFlow<Unit>(replay = 1).also {
        // Launched rather than emitted inline because emit suspends and this is a property
        // initializer. The replay buffer of one keeps this Unit, so a collector that subscribes
        // later still triggers the first load.
        coroutineScope.launch {
            it.emit(Unit)
        }
    }

    /**
     * Must be declared after friendsRefreshTrigger: initializers run in order, so the merge would
     * see an uninitialized trigger otherwise. Every source is mapped to Unit. The merged stream is
     * throttled over five seconds and gated on internet access before it reaches the fetch and
     * mapping flows. Both of those receive this repository while its construction is still under
     * way.
     */
    private val _friendIds: StateFlow<ResultWithError<PersistentSet<UserId>, FriendsError>> = merge(
        friendsRefreshTrigger,
        friendsService.anyRequestChanged(userId).map { },
        tickerFlow(5.minutes)
            .gateBy(socketService.state.mapState { it == SocketService.State.Connected })
    )
        .throttle(5.seconds)
        .gateBy(connectivityManager.hasInternet)
        .let { FriendsFetchFlow(it, this) }
        .let { FriendsFlow(it, this) }
        .stateIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = ResultWithError(null)
        )

    /**
     * Public read-only view of the shared friend id state.
     */
    val friendIds: StateFlow<ResultWithError<PersistentSet<UserId>, FriendsError>>
        get() = _friendIds

    /**
     * Runs in the repository scope's context, dispatcher and job included, rather than the
     * caller's. Unlike unfriend, no manual refresh is emitted here, so the friend set reloads only
     * through its other triggers.
     */
    suspend fun approveRequest(userId: UserId): ResultOrError<Unit, FriendsError> =
        withContext(coroutineScope.coroutineContext) {
            friendsService.approveRequest(userId)
                .fold(
                    onSuccess = {
                        ResultOrError.success(Unit)
                    },
                    onFailure = {
                        log.e("Failed to approveRequest: ${it.message}")
                        ResultOrError.failure(it.toFriendsError())
                    }
                )
        }

    /**
     * Same context and error mapping as approveRequest; only the service call and the log text
     * differ.
     */
    suspend fun ignoreRequest(userId: UserId): ResultOrError<Unit, FriendsError> =
        withContext(coroutineScope.coroutineContext) {
            friendsService.ignoreRequest(userId)
                .fold(
                    onSuccess = {
                        ResultOrError.success(Unit)
                    },
                    onFailure = {
                        log.e("Failed to ignoreRequest: ${it.message}")
                        ResultOrError.failure(it.toFriendsError())
                    }
                )
        }

    /**
     * Same pattern again: success becomes Unit, and a failure is logged and converted to
     * FriendsError.
     */
    suspend fun addFriend(userId: UserId): ResultOrError<Unit, FriendsError> =
        withContext(coroutineScope.coroutineContext) {
            friendsService.addFriend(userId).fold(
                onSuccess = {
                    ResultOrError.success(Unit)
                },
                onFailure = {
                    log.e("Failed to addFriend: ${it.message}")
                    ResultOrError.failure(it.toFriendsError())
                }
            )
        }

    /**
     * Each suggestion is converted with toCore before anything else happens. On success, each
     * suggested user's online status is pushed into onlineStatusRepository keyed by user id. If an
     * id appears twice, associate keeps the later entry.
     */
    suspend fun suggestFriends(): ResultOrError<List<SuggestedFriend>, FriendsError> =
        withContext(coroutineScope.coroutineContext) {
            friendsService.suggestFriends()
                .map { it.suggestions.map { gql -> gql.toCore() } }
                .fold(
                    onSuccess = { friends ->
                        onlineStatusRepository.update(friends.associate { it.user.id to it.user.onlineStatus })
                        ResultOrError.success(friends)
                    },
                    onFailure = {
                        log.e("Failed to suggestFriends: ${it.message}")
                        ResultOrError.failure(it.toFriendsError())
                    }
                )
        }

    /**
     * Removes a friend from your friend list.
     */
    suspend fun unfriend(userId: UserId): ResultOrError<Unit, FriendsError> =
        withContext(coroutineScope.coroutineContext) {
            // The refresh trigger is emitted only after a successful unfriend. The five-second
            // throttle and the internet gate still apply to that emission.
            friendsService.unfriend(userId).fold(
                onSuccess = {
                    friendsRefreshTrigger.emit(Unit)
                    ResultOrError.success(Unit)
                },
                onFailure = {
                    log.e("Failed to unfriend: ${it.message}")
                    ResultOrError.failure(it.toFriendsError())
                }
            )
        }
}
