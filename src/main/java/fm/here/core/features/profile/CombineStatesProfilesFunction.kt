/*
 * Builds the same profiles-by-id and errors snapshot as the combining flow, but synchronously,
 * from the value each StateFlow holds at call time. Nothing is collected or suspended.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.StateFlow

internal class CombineStatesProfilesFunction(
    private val flows: List<StateFlow<ResultWithError<UserProfile, UserProfileError>>>,
) : () -> ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>> {

    override fun invoke(): ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>> {
        // StateFlow.value always holds a current value, so the snapshot never waits and keeps the
        // list order of flows.
        val lastValues = flows.map { it.value }.toTypedArray()

        // Empty profile and error lists are reported as null.
        val profiles = lastValues.mapNotNull { it.result }.takeIf(List<UserProfile>::isNotEmpty)
        // Duplicate ids resolve to the profile from the later flow in the list.
        val map = profiles?.associateBy(UserProfile::id)?.toImmutableMap()
        // An empty flows list yields null for both result and error.
        val errors = lastValues.mapNotNull { it.error }.takeIf(List<*>::isNotEmpty)

        return ResultWithError(
            result = map,
            error = errors?.toImmutableList(),
        )
    }
}
