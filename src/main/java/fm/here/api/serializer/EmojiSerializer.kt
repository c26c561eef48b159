/*
 * Maps an Emoji to and from its raw string value.
 */
package fm.here.api.serializer

import fm.here.api.data.Emoji

internal class EmojiSerializer : StringIdSerializer<Emoji>(
    descriptorName = "ReactionSerializer",
    stringToId = { Emoji(it) },
    idToString = { it.value }
)
