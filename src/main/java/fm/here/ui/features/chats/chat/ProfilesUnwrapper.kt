/*
 * A singleton function object that turns a profile-load result into a plain map of profiles by
 * user id, never reading the list of UserProfileError values.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/** Unwraps loaded profiles, falling back to an empty map when there is no result. */
private object ProfilesUnwrapper :
    (ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>) -> PersistentMap<UserId, UserProfile> {
    /**
     * A non-null result is returned as is, whatever errors accompany it, and only a null result
     * gives the empty map.
     */
    override fun invoke(
        profilesResult: ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>,
    ): PersistentMap<UserId, UserProfile> = profilesResult.result ?: emptyImmutableMap()
}
