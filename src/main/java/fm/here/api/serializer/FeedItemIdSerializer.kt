package fm.here.api.serializer

import fm.here.api.data.FeedItemId

/**
 * Only the token is written, and decoding wraps the raw string.
 */
internal class FeedItemIdSerializer : StringIdSerializer<FeedItemId>(
    descriptorName = "FeedItemIdSerializer",
    stringToId = { FeedItemId(it) },
    idToString = { it.token }
)
