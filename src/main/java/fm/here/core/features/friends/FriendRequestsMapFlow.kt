/*
 * Adapts a flow of fetched friend-request lists into a flow of ResultWithError id sets. Each
 * collection wraps the downstream collector in a FriendRequestsMapCollector, so the mapping runs
 * per collector.
 */
package fm.here.core.features.friends

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.FriendsError
import kotlin.Result
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FriendRequestsMapFlow(
    private val flow: Flow<Result<List<Result<UserId>>>>,
) : Flow<ResultWithError<PersistentSet<UserId>, FriendsError>> {

    override suspend fun collect(
        collector: FlowCollector<ResultWithError<PersistentSet<UserId>, FriendsError>>,
    ) = flow.collect(FriendRequestsMapCollector(collector))
}
