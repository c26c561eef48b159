/*
 * Converts one native org.webrtc RTCStats entry into this module's typed RtcStats model. The
 * entry's type string is decoded into an RtcStatsType, and that value picks one branch. Every
 * branch except UNKNOWN turns the native members map into a JsonElement. It then decodes that
 * element with the matching stats class's data serializer, using the Json instance the caller
 * passes in. The id and timestampUs are copied unchanged into every result.
 */
package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.util.fromNativeToJsonElement
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.webrtc.RTCStats

/**
 * The caller's Json configuration governs both the type lookup and every data decode, so its
 * settings decide whether unexpected or missing member keys throw. Nothing is caught here, so a
 * decode failure reaches the caller as a serialization exception.
 */
internal fun RTCStats.toRtcStats(json: Json): RtcStats {
    // This when is used as an expression, so it must cover every RtcStatsType constant. Adding a
    // constant fails compilation until a branch for it is added here.
    val stats = when (json.decodeFromString<RtcStatsType>(type)) {
        // Each decoding branch builds a fresh JSONObject from members and converts it. For
        // example, a candidate-pair entry's members map becomes a JsonElement that the
        // candidate-pair data serializer decodes.
        RtcStatsType.CANDIDATE_PAIR -> RtcCandidatePairStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcCandidatePairStats.RtcCandidatePairStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )

        RtcStatsType.CERTIFICATE -> RtcCertificateStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcCertificateStats.RtcCertificateStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )
        RtcStatsType.CODEC -> RtcCodecStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcCodecStats.RtcCodecStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )
        RtcStatsType.DATA_CHANNEL -> RtcDataChannelStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcDataChannelStats.RtcDataChannelStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )
        RtcStatsType.INBOUND_RTP -> InboundMediaRtpStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                InboundMediaRtpStats.InboundMediaStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )
        // Local and remote candidates share one model and one serializer, and this code passes no
        // marker of which of the two types the entry had.
        RtcStatsType.LOCAL_CANDIDATE,
        RtcStatsType.REMOTE_CANDIDATE -> RtcIceCandidateStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcIceCandidateStats.RtcIceCandidateStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            ),
        )
        RtcStatsType.MEDIA_SOURCE -> RtcMediaSourceStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcMediaSourceStats.RtcMediaSourceData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )
        RtcStatsType.OUTBOUND_RTP -> OutboundMediaRtpStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                OutboundMediaRtpStats.OutboundMediaStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )

        RtcStatsType.PEER_CONNECTION -> PeerConnectionStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                PeerConnectionStats.PeerConnectionStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )


        // Remote outbound and remote inbound entries decode the same RemoteRtpMediaStatsData shape
        // and differ only in the wrapper class chosen here.
        RtcStatsType.REMOTE_OUTBOUND_RTP -> RemoteOutboundRtpMediaStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RemoteRtpMediaStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )

        RtcStatsType.REMOTE_INBOUND_RTP -> RemoteInboundRtpMediaStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RemoteRtpMediaStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )

        // The data serializer here belongs to a nested class that has the same name as its
        // wrapper, RtcMediaStreamsStats.
        RtcStatsType.STREAM -> RtcMediaStreamsStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcMediaStreamsStats.RtcMediaStreamsStats.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )

        RtcStatsType.TRACK -> RtcMediaStreamTrackStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcMediaStreamTrackStats.StatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )

        RtcStatsType.TRANSPORT -> RtcTransportStats(
            id = id,
            timestampUs = timestampUs,
            data = json.decodeFromJsonElement(
                RtcTransportStats.RtcTransportStatsData.serializer(),
                JSONObject(members).fromNativeToJsonElement()
            )
        )

        // Unknown entries keep the raw members map as it is, with no JSON conversion or decoding,
        // so their contents cannot fail a serializer.
        RtcStatsType.UNKNOWN -> UnknownStats(
            id = id,
            timestampUs = timestampUs,
            data = members,
        )
    }

    return stats
}
