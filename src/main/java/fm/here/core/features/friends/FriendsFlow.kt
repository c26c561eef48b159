/*
 * Turns each fetched friendship list, or fetch failure, into a set of friend ids or a friends
 * error, handing the per-value conversion to a FriendsFlowCollector.
 */
package fm.here.core.features.friends

import fm.here.api.features.friends.data.Friendship
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.FriendsError
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FriendsFlow(
	private val flow: Flow<Result<List<Friendship>>>,
	private val repository: FriendsRepository,
) : Flow<ResultWithError<PersistentSet<UserId>, FriendsError>> {
	override suspend fun collect(collector: FlowCollector<ResultWithError<PersistentSet<UserId>, FriendsError>>) {
		// Each collection wraps its own downstream collector, so the conversion runs once per
		// upstream value, for each collector.
		flow.collect(FriendsFlowCollector(collector, repository))
	}
}
