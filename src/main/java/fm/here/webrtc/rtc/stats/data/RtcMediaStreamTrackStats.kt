/*
 * Models one media-stream-track entry of WebRTC stats as an id, a timestamp in microseconds and a
 * payload that depends on the track kind. The payload is a sealed hierarchy with a video variant
 * and an audio variant. Its encoding and decoding are handed to
 * RtcMediaStreamTrackStatsDataSerializer, not to the plugin's default polymorphic handling. Fields
 * shared by both variants are declared on the base class, so callers can read them without
 * checking the variant.
 */
package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.rtc.stats.data.serializer.RtcMediaStreamTrackStatsDataSerializer
import kotlinx.serialization.Serializable

data class RtcMediaStreamTrackStats(
  val id: String,
  val timestampUs: Double,
  val data: StatsData
) : RtcStats {

  /**
   * The explicit serializer replaces the default sealed-class handling for StatsData, while each
   * subclass still gets its own generated serializer.
   */
  @Serializable(with = RtcMediaStreamTrackStatsDataSerializer::class)
  sealed class StatsData {

    /**
     * Only trackIdentifier and kind are non-null, and no shared field has a default, so every
     * constructor call must pass all of them.
     */
    abstract val trackIdentifier: String

    abstract val remoteSource: Boolean?
    abstract val ended: Boolean?
    abstract val detached: Boolean?

    abstract val kind: RtcMediaKind
    /**
     * The jitter-buffer counters are declared on the base class, so either variant exposes them
     * without a cast.
     */
    abstract val jitterBufferDelay: Float?
    abstract val jitterBufferEmittedCount: Int?

    @Serializable
    data class VideoStatsData(
      override val trackIdentifier: String,
      override val remoteSource: Boolean?,
      override val ended: Boolean?,
      override val detached: Boolean?,
      override val kind: RtcMediaKind,
      override val jitterBufferDelay: Float?,
      override val jitterBufferEmittedCount: Int?,
      val frameWidth: Int?,
      val frameHeight: Int?,
      val framesReceived: Int?,
      val framesDecoded: Int?,
      val framesDropped: Int?,
      val freezeCount: Int?,
      val pauseCount: Int?,
      val totalFreezesDuration: Float?,
      val totalPausesDuration: Float?,
      val totalFramesDuration: Float?,
      val sumOfSquaredFramesDuration: Float?,
    ) : StatsData()

    /**
     * Besides the base-class overrides, this variant shares no fields with VideoStatsData and adds
     * sample, concealment and interruption counters instead.
     */
    @Serializable
    data class AudioStatsData(
      override val trackIdentifier: String,
      override val remoteSource: Boolean?,
      override val ended: Boolean?,
      override val detached: Boolean?,
      override val kind: RtcMediaKind,
      override val jitterBufferDelay: Float?,
      override val jitterBufferEmittedCount: Int?,
      val audioLevel: Float?,
      val totalAudioEnergy: Float?,
      val totalSamplesReceived: Int?,
      val totalSamplesDuration: Float?,
      val concealedSamples: Int?,
      val silentConcealedSamples: Int?,
      val concealmentEvents: Int?,
      val insertedSamplesForDeceleration: Int?,
      val removedSamplesForAcceleration: Int?,
      val jitterBufferFlushes: Int?,
      val delayedPacketOutageSamples: Int?,
      val relativePacketArrivalDelay: Float?,
      val jitterBufferTargetDelay: Float?,
      val interruptionCount: Int?,
      val totalInterruptionDuration: Float?,
    ) : StatsData()
  }
}
