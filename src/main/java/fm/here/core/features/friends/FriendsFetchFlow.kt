/*
 * Turns a trigger flow into a flow of friend-list fetch results. Each collection wraps the
 * downstream collector in FriendsFetchCollector, which fetches once per upstream Unit.
 */
package fm.here.core.features.friends

import fm.here.api.features.friends.data.Friendship
import kotlin.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FriendsFetchFlow(
    private val flow: Flow<Unit>,
    private val repository: FriendsRepository,
) : Flow<Result<List<Friendship>>> {

    override suspend fun collect(collector: FlowCollector<Result<List<Friendship>>>) {
        flow.collect(FriendsFetchCollector(collector, repository))
    }
}
