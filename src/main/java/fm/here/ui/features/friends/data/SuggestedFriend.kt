/*
 * Pairs a design-layer user summary with where the friend suggestion came from.
 */
package fm.here.ui.features.friends.data

import fm.here.core.features.friends.data.SuggestionSource
import fm.here.design.components.profile.UserSummary

data class SuggestedFriend(
    val user: UserSummary,
    val source: SuggestionSource,
)
