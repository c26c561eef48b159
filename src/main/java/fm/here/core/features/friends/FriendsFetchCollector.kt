package fm.here.core.features.friends

import fm.here.api.features.friends.data.Friendship
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

/**
 * Fetches run one at a time in the collecting coroutine, so a new trigger waits until the previous
 * result is emitted.
 */
internal class FriendsFetchCollector(
    private val collector: FlowCollector<Result<List<Friendship>>>,
    private val repository: FriendsRepository,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        /**
         * The value of the Flow is only a trigger.
         * Each one fetches the friends and passes the result on.
         */
        repository.friendsService.getFriends().also {
            collector.emit(it)
        }
    }
}
