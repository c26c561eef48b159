/*
 * Keeps an online-status repository current from three coroutines, all launched in the given scope
 * when the object is built. The socket connection state becomes the current user's own status, and
 * pushed presence updates set other users' statuses. A polling loop fetches statuses for observed
 * users outside the friends list. All three write to the shared onlineStatusRepository, and the
 * poll also reads its observed set.
 */
package fm.here.core.features.presence

import fm.here.api.features.presence.data.OnlineStatusUpdate
import fm.here.api.features.presence.service.PresenceService
import fm.here.api.sockets.SocketService
import fm.here.base.coroutines.gateBy
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.throttle
import fm.here.base.coroutines.tickerFlow
import fm.here.base.data.UserId
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.OnlineStatus
import fm.here.core.data.toCore
import fm.here.core.features.friends.FriendsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.time.Duration.Companion.seconds

public class OnlineStatusManager(
    private val connectivityManager: ConnectivityManager,
    private val coroutineScope: CoroutineScope,
    private val friendsRepository: FriendsRepository,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val presenceService: PresenceService,
    private val socketService: SocketService,
    private val userId: UserId,
) {
    init {
        // UNDISPATCHED runs this coroutine on the constructing thread until its first suspension,
        // so collection of the socket state starts before the constructor returns.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            socketService.state
                .mapState {
                    when (it) {
                        SocketService.State.Connected -> OnlineStatus.Online
                        SocketService.State.Disconnected -> OnlineStatus.Offline
                    }
                }
                .collect { onlineStatus ->
                    onlineStatusRepository.update(userId = userId, onlineStatus = onlineStatus)
                }
        }

        coroutineScope.launch {
            // Unknown updates are only logged and leave the repository unchanged.
            presenceService.observeUpdates().collect { update ->
                when (update) {
                    is OnlineStatusUpdate.StatusChange ->
                        onlineStatusRepository.update(update.userId, update.status.toCore())

                    is OnlineStatusUpdate.Unknown -> log.w("Unknown socket update: $update")
                }
            }
        }

        // While online, periodically fetch statuses of observed users who are neither friends nor the current user
        coroutineScope.launch {
            // Each new observed set cancels the running ticker and starts a fresh one, and each
            // tick re-subscribes to friendIds. For example, observed {A, B, C} with friends {B}
            // and own id C yields {A}. Empty sets are dropped, and collectLatest cancels an
            // in-flight request when a newer set arrives.
            onlineStatusRepository.observed
                .gateBy(connectivityManager.hasInternet)
                .transformLatest { observed ->
                    emitAll(
                        tickerFlow(15.seconds)
                            .transformLatest {
                                // Friend-id values without a result are skipped, so nothing is
                                // fetched until the friends list has loaded.
                                emitAll(
                                    friendsRepository.friendIds
                                        .mapNotNull { it.result }
                                        .map { observed - it - userId }
                                )
                            }
                    )
                }
                .filter { userIds -> userIds.isNotEmpty() }
                .throttle(1.seconds)
                .collectLatest { userIds ->
                    presenceService.getOnlineStatuses(userIds).onSuccess { statuses ->
                        onlineStatusRepository.update(statuses.mapValues { it.value.toCore() })
                    }
                        .onFailure { log.e("Failed to getOnlineStatuses: ${it.message}") }
                }
        }
    }

    public companion object {
        /**
         * The getter builds a freshly tagged tree on each access instead of caching one.
         */
        private val log: Timber.Tree
            get() = Timber.tag("OnlineStatusManager")
    }
}
