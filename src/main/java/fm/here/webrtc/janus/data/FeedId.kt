/*
 * Wraps a feed's string token in an inline value class, which is written to and read from JSON as
 * a plain string.
 */
package fm.here.webrtc.janus.data

import fm.here.webrtc.janus.data.serializer.StringIdSerializer
import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable(with = FeedId.Serializer::class)
@JvmInline
value class FeedId(val token: String) {

    companion object {
        /**
         * Empty-token placeholder; Feed uses it as the default feed id.
         */
        val EMPTY = FeedId("")
    }

    /**
     * Builds a FeedId from a string and gets the string back through token.
     */
    object Serializer : StringIdSerializer<FeedId>(
        "FeedIdSerializer",
        ::FeedId,
        FeedId::token
    )
}
