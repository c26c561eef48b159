/*
 * Looks up a user summary by id in a map held in state, reading the state on every call so later
 * updates to the map are seen.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentMap

private class UserLookup(
    private val users: State<PersistentMap<UserId, UserSummary>>
) : (UserId) -> UserSummary? {

    override fun invoke(p1: UserId): UserSummary? {
        // Returns null for an id that is not in the map.
        return users.value[p1]
    }
}
