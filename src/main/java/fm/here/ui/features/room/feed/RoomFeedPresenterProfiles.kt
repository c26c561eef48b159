/*
 * Turns a profile lookup result into the UserSummary map keyed by user id that the feed rows use,
 * converting each profile with toDesign and keeping the same keys. When the result is null, as on
 * error, it returns an empty map. The error list is never read, so a partial result still shows
 * whatever profiles it has.
 */
package fm.here.ui.features.room.feed

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableMap
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import fm.here.design.components.profile.UserSummary
import fm.here.uicore.data.toDesign
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

internal object RoomFeedPresenterProfiles : (ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>) -> PersistentMap<UserId, UserSummary> {
    override fun invoke(
        it: ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>
    ): PersistentMap<UserId, UserSummary> {
        return it.result?.mapValues { (_, profile) -> profile.toDesign() }.orEmpty().toImmutableMap()
    }
}
