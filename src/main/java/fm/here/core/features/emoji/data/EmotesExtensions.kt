/*
 * Builds the core Emotes bundle from an API response by converting each list element by element.
 */
package fm.here.core.features.emoji.data

import fm.here.api.features.emojis.data.EmotesResponse
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList

/**
 * Defaults and own emotes throw if any URL fails to convert; recents whose conversion returns null
 * are dropped.
 */
fun EmotesResponse.toCore() = Emotes(
    defaults = defaults.map { it.toCore() }.toImmutableList(),
    myEmotes = myEmotes.map { it.toCore() }.toImmutableList(),
    myRecents = myRecents.mapNotNull { it.toCore() }.toImmutableList(),
)
