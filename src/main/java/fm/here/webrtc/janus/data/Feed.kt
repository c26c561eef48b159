/*
 * Describes one media stream of a feed as read from JSON. streamId is read from the feed_display
 * key, and send is the only field that can change after construction.
 */
package fm.here.webrtc.janus.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Feed(
    val type: StreamType,
    val mid: String,
    val active: Boolean = true,
    @SerialName("feed_id") val feedId: FeedId = FeedId.EMPTY,
    @SerialName("feed_display") val streamId: StreamId = StreamId.EMPTY,
    @SerialName("feed_mid") val feedMid: String?,
    var send: Boolean = true
)
