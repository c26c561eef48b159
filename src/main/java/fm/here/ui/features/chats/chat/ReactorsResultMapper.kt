/*
 * Turns a profile-lookup result into a map of design-layer user summaries, keyed by user id, for
 * listing who reacted.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableMap
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import fm.here.design.components.profile.UserSummary
import fm.here.uicore.data.toDesign
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/**
 * The error list is ignored. A null result gives an empty map, and each profile goes through
 * toDesign while its key stays the same.
 */
private fun ReactorsResultMapper(
    it: ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>
): PersistentMap<UserId, UserSummary> = (it.result ?: emptyMap())
    .mapValues { it.value.toDesign() }
    .toImmutableMap()
