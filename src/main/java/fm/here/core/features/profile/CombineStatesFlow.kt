/*
 * Merges an array of flows, each carrying one user's profile or error, into one flow of a map of
 * profiles keyed by user id plus a list of errors. It calls the coroutines library's internal
 * combineInternal, which the file-level suppression makes accessible. On each combined update,
 * transform gets the latest value of every source flow and rebuilds the whole snapshot from them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

internal class CombineStatesFlow(
    private val flowArray: Array<Flow<ResultWithError<UserProfile, UserProfileError>>>,
) : Flow<ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>> {

    override suspend fun collect(
        collector: FlowCollector<ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>>,
    ) {
        collector.combineInternal(
            flows = flowArray,
            arrayFactory = { arrayOfNulls(flowArray.size) },
            transform = {
                // Empty profile and error lists are reported as null.
                val profiles = it.mapNotNull { it.result }.takeIf(List<UserProfile>::isNotEmpty)
                val map = profiles?.associateBy(UserProfile::id)?.toImmutableMap()
                val errors = it.mapNotNull { it.error }.takeIf(List<*>::isNotEmpty)

                return@combineInternal collector.emit(
                    ResultWithError(
                        result = map,
                        error = errors?.toImmutableList(),
                    ),
                )
            },
        )
    }
}
