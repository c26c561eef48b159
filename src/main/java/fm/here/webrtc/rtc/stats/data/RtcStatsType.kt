/*
 * Defines the stats type names a report entry can carry, each mapped to a hyphenated serial name.
 * UNKNOWN has no @SerialName, so its constant name serves as its serial name.
 */
package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.serializer.EnumSerialNameSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level annotation sends every encode and decode of this enum through the nested
 * Serializer object instead of the generated enum serializer.
 */
@Serializable(with = RtcStatsType.Serializer::class)
enum class RtcStatsType {
    @SerialName("candidate-pair")
    CANDIDATE_PAIR,

    @SerialName("certificate")
    CERTIFICATE,

    @SerialName("codec")
    CODEC,

    @SerialName("data-channel")
    DATA_CHANNEL,

    @SerialName("local-candidate")
    LOCAL_CANDIDATE,

    @SerialName("inbound-rtp")
    INBOUND_RTP,

    @SerialName("outbound-rtp")
    OUTBOUND_RTP,

    @SerialName("media-source")
    MEDIA_SOURCE,

    @SerialName("peer-connection")
    PEER_CONNECTION,

    @SerialName("remote-candidate")
    REMOTE_CANDIDATE,

    @SerialName("remote-inbound-rtp")
    REMOTE_INBOUND_RTP,

    @SerialName("remote-outbound-rtp")
    REMOTE_OUTBOUND_RTP,

    @SerialName("stream")
    STREAM,

    @SerialName("track")
    TRACK,

    @SerialName("transport")
    TRANSPORT,

    UNKNOWN;

    /**
     * The enum class and the UNKNOWN constant are both handed to EnumSerialNameSerializer.
     */
    object Serializer : EnumSerialNameSerializer<RtcStatsType>(RtcStatsType::class, UNKNOWN)
}
