/*
 * Keeps the latest online status per user in one persistent map and hands out views of it as state
 * flows, for one user or a set. Each view adds its users to subscriptions in its onSubscribed
 * callback and removes them in onCompleted, and observed is derived from those counts. Stored
 * statuses are only added or overwritten, never removed.
 */
package fm.here.core.features.presence

import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.onState
import fm.here.base.data.UserId
import fm.here.base.util.checkMainThread
import fm.here.core.data.OnlineStatus
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class OnlineStatusRepository {
    private val statuses = MutableStateFlow(emptyImmutableMap<UserId, OnlineStatus>())

    // Number of active observers per user; a user is dropped once its count reaches zero.
    private val subscriptions = MutableStateFlow(emptyImmutableMap<UserId, Int>())

    /**
     * Holds the keys of subscriptions, so a user leaves this set when its last view completes.
     */
    internal val observed by lazy {
        subscriptions.mapState { it.keys.toImmutableSet() }
    }

    fun observe(
        userIds: kotlin.collections.Set<UserId>
    ): StateFlow<PersistentMap<UserId, OnlineStatus>> {
        // Users with no stored status are left out of this map rather than shown as Unknown.
        return statuses
            .mapState { it.filterKeys { it in userIds }.toImmutableMap() }
            .onState(
                onSubscribed = { incrementSubscriptions(userIds) },
                onCompleted = { decrementSubscriptions(userIds) }
            )
    }

    fun observe(
        userId: UserId
    ): StateFlow<OnlineStatus> {
        // A user with no stored status reads as OnlineStatus.Unknown.
        return statuses
            .mapState { it.getOrDefault(userId, OnlineStatus.Unknown) }
            .onState(
                onSubscribed = { incrementSubscriptions(setOf(userId)) },
                onCompleted = { decrementSubscriptions(setOf(userId)) }
            )
    }

    internal fun update(userId: UserId, onlineStatus: OnlineStatus) {
        checkMainThread()
        statuses.value = statuses.value.put(userId, onlineStatus)
    }

    internal fun update(values: kotlin.collections.Map<UserId, OnlineStatus>) {
        checkMainThread()
        statuses.value = statuses.value.putAll(values)
    }

    private fun incrementSubscriptions(
        userIds: kotlin.collections.Set<UserId>
    ) {
        checkMainThread()
        val subscriptions = subscriptions.value
        // Example: counts {A=2} and userIds {A, B} give {A=3, B=1}, which putAll then merges into
        // the existing map.
        val newSubscriptions = userIds.associateWith {
            subscriptions.getOrDefault(it, 0) + 1
        }
        this.subscriptions.value = subscriptions.putAll(newSubscriptions)
    }

    private fun decrementSubscriptions(
        userIds: kotlin.collections.Set<UserId>
    ) {
        checkMainThread()
        val builder = subscriptions.value.builder()
        userIds.forEach { userId ->
            val count = builder.getValue(userId) - 1

            if (count > 0) {
                builder[userId] = count
            } else {
                // Dropping the key instead of storing zero keeps observed limited to watched
                // users.
                builder.remove(userId)
            }
        }
        subscriptions.value = builder.build()
    }
}
