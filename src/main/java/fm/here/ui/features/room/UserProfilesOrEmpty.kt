/*
 * Reads user profiles from a result whose map may itself be null, returning an empty map in that
 * case; the accompanying error list is dropped entirely.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

object UserProfilesOrEmpty : (ResultWithError<PersistentMap<UserId, UserProfile>?, PersistentList<UserProfileError>> ) -> PersistentMap<UserId, UserProfile> by other@{
    it.result ?: emptyImmutableMap()
}
