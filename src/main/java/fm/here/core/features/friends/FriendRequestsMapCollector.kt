/*
 * Turns each fetched list of friend-request results into one ResultWithError holding a set of user
 * ids, then hands it to the wrapped collector. A failed outer result becomes an error-only value.
 * Otherwise each parsed id is kept and each unparsed entry is logged and dropped.
 */
package fm.here.core.features.friends

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableSet
import fm.here.core.features.friends.data.FriendsError
import fm.here.core.features.friends.data.toFriendsError
import kotlin.Result
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.FlowCollector

internal class FriendRequestsMapCollector(
    private val collector: FlowCollector<ResultWithError<PersistentSet<UserId>, FriendsError>>,
) : FlowCollector<Result<List<Result<UserId>>>> {

    override suspend fun emit(value: Result<List<Result<UserId>>>) {
        // A failure gives result = null with the mapped error. A success gives the id set with
        // error = null; for example, three entries with one parse failure give a two-id set, and
        // duplicate ids collapse into one entry.
        val mapped: ResultWithError<PersistentSet<UserId>, FriendsError> = value
            .exceptionOrNull()
            ?.also {
                FriendsRepository.log.e("Failed to fetch friend requests: ${it.message}")
            }
            ?.toFriendsError()
            ?.let {
                ResultWithError(
                    result = null,
                    error = it,
                )
            }
            ?: value
                .getOrThrow()
                .mapNotNull { request ->
                    // requests that failed to parse are logged and skipped
                    request
                        .onFailure {
                            FriendsRepository.log.e("Failed to parse friend request: ${it.message}")
                        }
                        .getOrNull()
                }
                .toImmutableSet()
                .let {
                    ResultWithError(
                        result = it,
                        error = null,
                    )
                }
        // Exactly one mapped value is forwarded per upstream emission.
        collector.emit(mapped)
    }
}
