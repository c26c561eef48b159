/*
 * Merges two consecutive id-set results. A current value with a non-null result wins outright.
 * Otherwise the previous set is kept alongside the current error, so a failed refresh does not
 * clear ids already known.
 */
package fm.here.core.features.friends

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.FriendsError
import kotlinx.collections.immutable.PersistentSet

internal class ResultWithErrorMerger {

    suspend operator fun invoke(
        previous: ResultWithError<PersistentSet<UserId>, FriendsError>,
        current: ResultWithError<PersistentSet<UserId>, FriendsError>,
    ): ResultWithError<PersistentSet<UserId>, FriendsError> = current.result
        ?.let { current }
        ?: ResultWithError(
            result = previous.result,
            error = current.error,
        )
}
