/*
 * Keeps only the first API reason; an empty list gives SuggestionSource.Unknown.
 */
package fm.here.core.features.friends.data

import fm.here.core.data.toCore

fun fm.here.api.features.friends.data.SuggestedFriend.toCore() = SuggestedFriend(
    user = user.toCore(),
    source = reasons.firstOrNull()?.toCore() ?: SuggestionSource.Unknown
)
