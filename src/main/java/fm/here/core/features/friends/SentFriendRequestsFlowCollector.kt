/*
 * Flattens each sent-request fetch into a set of user ids. Entries that failed to parse are logged
 * and dropped. A failed fetch is logged and emitted as a null result with the mapped error.
 */
package fm.here.core.features.friends

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableSet
import fm.here.core.features.friends.data.FriendsError
import fm.here.core.features.friends.data.toFriendsError
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.FlowCollector

class SentFriendRequestsFlowCollector(
	private val collector: FlowCollector<ResultWithError<PersistentSet<UserId>, FriendsError>>,
) : FlowCollector<Result<List<Result<UserId>>>> {
	override suspend fun emit(value: Result<List<Result<UserId>>>) {
		// One bad entry never fails the whole batch: three entries with one parse failure emit a
		// set of at most two ids, fewer if ids repeat.
		collector.emit(
			value.fold(
				onSuccess = { results ->
					ResultWithError(
						results.mapNotNull { result ->
							result.fold(
								onSuccess = { id ->
									id
								},
								onFailure = {
									FriendsRepository.log.e("Failed to parse sent friend request: ${it.message}")
									null
								},
							)
						}.toImmutableSet(),
					)
				},
				onFailure = {
					FriendsRepository.log.e("Failed to fetch sent friend requests: ${it.message}")
					ResultWithError(null, it.toFriendsError())
				},
			),
		)
	}
}
