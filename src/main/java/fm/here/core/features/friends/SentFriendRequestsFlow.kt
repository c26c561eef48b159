/*
 * Exposes sent friend requests as id sets or friends errors, delegating each upstream value to a
 * SentFriendRequestsFlowCollector.
 */
package fm.here.core.features.friends

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.FriendsError
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SentFriendRequestsFlow(
	private val flow: Flow<Result<List<Result<UserId>>>>,
) : Flow<ResultWithError<PersistentSet<UserId>, FriendsError>> {
	override suspend fun collect(collector: FlowCollector<ResultWithError<PersistentSet<UserId>, FriendsError>>) {
		flow.collect(SentFriendRequestsFlowCollector(collector))
	}
}
