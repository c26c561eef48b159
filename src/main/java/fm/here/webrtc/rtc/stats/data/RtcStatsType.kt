package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.serializer.EnumSerialNameSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * UNKNOWN is passed to EnumSerialNameSerializer as its fallback value, so it must stay in this
 * enum.
 */
@Serializable(with = RtcStatsType.Serializer::class)
enum class RtcStatsType {
    CANDIDATE_PAIR,

    CERTIFICATE,

    CODEC,

    DATA_CHANNEL,

    LOCAL_CANDIDATE,

    INBOUND_RTP,

    OUTBOUND_RTP,

    MEDIA_SOURCE,

    PEER_CONNECTION,

    REMOTE_CANDIDATE,

    REMOTE_INBOUND_RTP,

    REMOTE_OUTBOUND_RTP,

    STREAM,

    TRACK,

    TRANSPORT,

    UNKNOWN;

    object Serializer : EnumSerialNameSerializer<RtcStatsType>(RtcStatsType::class, UNKNOWN)
}
