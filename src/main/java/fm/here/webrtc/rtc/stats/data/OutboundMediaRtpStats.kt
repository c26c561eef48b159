/*
 * Models one outbound RTP stats entry: an id and a timestamp sit beside a payload whose shape
 * depends on the media kind. The payload is a sealed type with two concrete forms, audio and
 * video. Both share the counters of a sending stream: ssrc, packets, bytes, retransmissions and
 * NACKs. Audio adds a target bitrate, and video adds encoder, frame and quality-limitation
 * figures. Which form is decoded is decided by OutboundMediaRtpStatsDataSerializer, which is
 * attached to the sealed class. Every field apart from kind is nullable.
 */
package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.rtc.stats.data.serializer.OutboundMediaRtpStatsDataSerializer
import fm.here.webrtc.serializer.EnumSerialNameSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data class OutboundMediaRtpStats(
    val id: String,
    val timestampUs: Double,
    val data: OutboundMediaStatsData,
) : RtcStats {

    @Serializable(OutboundMediaRtpStatsDataSerializer::class)
    sealed class OutboundMediaStatsData{
        /**
         * This is the only common field that is not nullable; each subclass decodes it with
         * RtcMediaKind.Serializer rather than a default enum serializer.
         */
        abstract val kind: RtcMediaKind

        /**
         * ssrc and bytesSent are Long, while every other counter here is Int.
         */
        abstract val ssrc: Long?

        abstract val trackId: String?

        abstract val transportId: String?

        abstract val codecId: String?

        abstract val mediaType: String?

        abstract val mediaSourceId: String?

        abstract val remoteId: String?

        abstract val packetsSent: Int?

        abstract val retransmittedPacketsSent: Int?

        abstract val bytesSent: Long?

        abstract val headerBytesSent: Int?

        abstract val retransmittedBytesSent: Int?

        abstract val nackCount: Int?

        @Serializable
        data class AudioOutboundStatsData(
            @Serializable(RtcMediaKind.Serializer::class)
            override val kind: RtcMediaKind,
            override val ssrc: Long?,
            override val trackId: String?,
            override val transportId: String?,
            override val codecId: String?,
            override val mediaType: String?,
            override val mediaSourceId: String?,
            override val remoteId: String?,
            override val packetsSent: Int?,
            override val retransmittedPacketsSent: Int?,
            override val bytesSent: Long?,
            override val headerBytesSent: Int?,
            override val retransmittedBytesSent: Int?,
            override val nackCount: Int?,
            val targetBitrate: Float?,
        ) : OutboundMediaStatsData()

        /**
         * The video form is a superset of the audio form's common fields, minus targetBitrate.
         */
        @Serializable
        data class VideoOutboundStatsData(
            @Serializable(RtcMediaKind.Serializer::class)
            override val kind: RtcMediaKind,
            override val ssrc: Long?,
            override val trackId: String?,
            override val transportId: String?,
            override val codecId: String?,
            override val mediaType: String?,
            override val mediaSourceId: String?,
            override val remoteId: String?,
            override val packetsSent: Int?,
            override val retransmittedPacketsSent: Int?,
            override val bytesSent: Long?,
            override val headerBytesSent: Int?,
            override val retransmittedBytesSent: Int?,
            override val nackCount: Int?,
            val framesEncoded: Int?,
            val keyFramesEncoded: Int?,
            val totalEncodeTime: Float?,
            val totalEncodedBytesTarget: Int?,
            val frameWidth: Int?,
            val frameHeight: Int?,
            val framesPerSecond: Float?,
            val framesSent: Int?,
            val hugeFramesSent: Int?,
            val totalPacketSendDelay: Float?,
            val qualityLimitationReason: QualityLimitationReason?,
            val qualityLimitationDurations: QualityLimitationDurations?,
            val qualityLimitationResolutionChanges: Int?,
            val encoderImplementation: String?,
            val firCount: Int?,
            val pliCount: Int?,
            val qpSum: Int?,
        ) : OutboundMediaStatsData() {

            @Serializable
            enum class QualityLimitationReason {

                @SerialName("bandwidth")
                BANDWIDTH,

                @SerialName("cpu")
                CPU,

                @SerialName("none")
                NONE,

                @SerialName("other")
                OTHER,

                UNKNOWN;

                /**
                 * This object is internal to the module, and the qualityLimitationReason field
                 * does not name it in an annotation.
                 */
                internal object Serializer : EnumSerialNameSerializer<QualityLimitationReason>(
                    QualityLimitationReason::class,
                    UNKNOWN
                )
            }

            /**
             * Each property is a nullable Float named after one of the four lowercase reason
             * names; UNKNOWN has no matching property.
             */
            @Serializable
            data class QualityLimitationDurations(
                val bandwidth: Float?,
                val cpu: Float?,
                val none: Float?,
                val other: Float?,
            )
        }
    }
}
