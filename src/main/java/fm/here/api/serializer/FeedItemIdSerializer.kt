package fm.here.api.serializer

import fm.here.api.data.FeedItemId

/**
 * Only the token is written, and decoding wraps the raw string.
 */
internal class FeedItemIdSerializer : StringIdSerializer<FeedItemId>(
    name = "FeedItemIdSerializer",
    deserializer = { FeedItemId(it) },
    serializer = { it.token }
)
