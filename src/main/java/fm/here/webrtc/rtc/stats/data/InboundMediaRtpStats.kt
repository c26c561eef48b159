/*
 * Models one inbound RTP stream's statistics as an RtcStats entry: an id, a timestamp and a
 * payload that is either audio or video. The payload is a sealed hierarchy whose shared properties
 * are declared once as abstract members. Each variant then adds its own media-specific counters.
 * Every metric is nullable, so a value the source did not report is stored as null rather than a
 * default number.
 */
package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.rtc.stats.data.serializer.InboundMediaRtpStatsDataSerializer
import kotlinx.serialization.Serializable

/**
 * The wrapper itself carries no serialization annotation; only the payload type below is marked
 * for kotlinx serialization.
 */
data class InboundMediaRtpStats(
    val id: String,
    val timestampUs: Double,
    val data: InboundMediaStatsData
) : RtcStats {

    @Serializable(with = InboundMediaRtpStatsDataSerializer::class)
    sealed class InboundMediaStatsData {
        /**
         * Both subclasses take kind as a constructor argument instead of fixing it per subclass.
         * Whoever builds an instance decides whether kind agrees with the chosen subclass.
         */
        abstract val kind: RtcMediaKind
        /**
         * Long rather than Int lets the full unsigned 32-bit RTP SSRC range fit without wrapping
         * to negative values.
         */
        abstract val ssrc: Long?
        abstract val trackId: String?
        abstract val transportId: String?
        abstract val codecId: String?
        abstract val mediaType: String?
        abstract val jitter: Float?
        abstract val packetsLost: Int?
        abstract val packetsReceived: Int?
        abstract val lastPacketReceivedTimestamp: Float?
        abstract val jitterBufferDelay: Float?
        abstract val jitterBufferEmittedCount: Int?
        abstract val bytesReceived: Long?
        abstract val headerBytesReceived: Long?
        abstract val nackCount: Int?

        @Serializable
        data class AudioInboundMediaStatsData(
            override val kind: RtcMediaKind,
            override val ssrc: Long?,
            override val trackId: String?,
            override val transportId: String?,
            override val codecId: String?,
            override val mediaType: String?,
            override val jitter: Float?,
            override val packetsLost: Int?,
            override val packetsReceived: Int?,
            override val lastPacketReceivedTimestamp: Float?,
            override val jitterBufferDelay: Float?,
            override val jitterBufferEmittedCount: Int?,
            override val bytesReceived: Long?,
            override val headerBytesReceived: Long?,
            override val nackCount: Int?,
            val remoteId: String? = null,
            val packetsDiscarded: Int?,
            val fecPacketsReceived: Int?,
            val fecPacketsDiscarded: Int?,
            val totalSamplesReceived: Int?,
            val concealedSamples: Int?,
            val silentConcealedSamples: Int?,
            val concealmentEvents: Int?,
            val insertedSamplesForDeceleration: Int?,
            val removedSamplesForAcceleration: Int?,
            val audioLevel: Float?,
            val totalAudioEnergy: Float?,
            val totalSamplesDuration: Float?,
            val estimatedPlayoutTimestamp: Float?
        ) : InboundMediaStatsData()
        /**
         * The video variant swaps the audio sample and concealment counters for frame counts,
         * frame size and rate, decode and assembly timings, the decoder implementation name,
         * FIR/PLI request counts and the QP sum. Unlike remoteId on the audio side, none of its
         * extra properties has a default, so every one must be passed when constructing it.
         */
        @Serializable
        data class VideoInboundMediaStatsData(
            override val kind: RtcMediaKind,
            override val ssrc: Long?,
            override val trackId: String?,
            override val transportId: String?,
            override val codecId: String?,
            override val mediaType: String?,
            override val jitter: Float?,
            override val packetsLost: Int?,
            override val packetsReceived: Int?,
            override val lastPacketReceivedTimestamp: Float?,
            override val jitterBufferDelay: Float?,
            override val jitterBufferEmittedCount: Int?,
            override val bytesReceived: Long?,
            override val headerBytesReceived: Long?,
            override val nackCount: Int?,
            val framesReceived: Int?,
            val frameWidth: Int?,
            val frameHeight: Int?,
            val framesPerSecond: Float?,
            val framesDecoded: Int?,
            val keyFramesDecoded: Int?,
            val framesDropped: Int?,
            val totalDecodeTime: Float?,
            val totalProcessingDelay: Float?,
            val totalAssemblyTime: Float?,
            val framesAssembledFromMultiplePackets: Int?,
            val totalInterFrameDelay: Float?,
            val totalSquaredInterFrameDelay: Float?,
            val decoderImplementation: String?,
            val firCount: Int?,
            val pliCount: Int?,
            val qpSum: Int?,
            val minPlayoutDelay: Float?
        ) : InboundMediaStatsData()
    }
}
