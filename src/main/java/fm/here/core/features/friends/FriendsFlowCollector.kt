/*
 * Converts each friendship fetch result for the downstream collector. On success it maps friend id
 * to converted online status, passes that map to the repository's online status store before
 * emitting, and emits only the map's keys as a set. On failure it logs and emits a null result
 * with the mapped error.
 */
package fm.here.core.features.friends

import fm.here.api.features.friends.data.Friendship
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableMap
import fm.here.core.features.friends.data.FriendsError
import fm.here.core.features.friends.data.toFriendsError
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.toPersistentSet
import kotlinx.coroutines.flow.FlowCollector

class FriendsFlowCollector(
	private val collector: FlowCollector<ResultWithError<PersistentSet<UserId>, FriendsError>>,
	private val repository: FriendsRepository,
) : FlowCollector<Result<List<Friendship>>> {
	override suspend fun emit(value: Result<List<Friendship>>) {
		collector.emit(
			value.fold(
				onSuccess = { friends ->
					ResultWithError(
						friends.associate {
							// Duplicate friend ids collapse here: associate keeps the last
							// friendship's status, so the emitted set holds one entry per id.
							it.friend.id to it.friend.onlineStatus.toCore()
						}.toImmutableMap().also {
							repository.onlineStatusRepository.update(it)
						}.keys.toPersistentSet(),
					)
				},
				onFailure = {
					FriendsRepository.log.e("Failed to fetch friends: ${it.message}")
					ResultWithError(null, it.toFriendsError())
				},
			),
		)
	}
}
