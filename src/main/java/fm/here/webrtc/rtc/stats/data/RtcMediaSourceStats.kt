/*
 * Models a media-source stats entry: an identifier and timestamp plus a payload that is either
 * audio or video source data. Both payload kinds carry the shared track identifier and kind.
 */
package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.rtc.stats.data.serializer.RtcMediaSourceDataSerializer
import kotlinx.serialization.Serializable

data class RtcMediaSourceStats(val id: String, val timestampUs: Double, val data: RtcMediaSourceData) :
  RtcStats {
  /**
   * Serializing the sealed parent goes through RtcMediaSourceDataSerializer, while each subclass
   * keeps its own generated serializer.
   */
  @Serializable(with = RtcMediaSourceDataSerializer::class)
  sealed class RtcMediaSourceData {
    abstract val trackIdentifier: String
    abstract val kind: RtcMediaKind

    /**
     * Every measurement field is nullable, so any of them may be absent.
     */
    @Serializable
    data class RtcAudioSourceData(
      override val trackIdentifier: String,
      override val kind: RtcMediaKind,
      val audioLevel: Float?,
      val totalAudioEnergy: Float?,
      val totalSamplesDuration: Float?,
    ) : RtcMediaSourceData()

    @Serializable
    data class RtcVideoSourceData(
      override val trackIdentifier: String,
      override val kind: RtcMediaKind,
      val width: Int?,
      val height: Int?,
      val frames: Int?,
      val framesPerSecond: Float?,
    ) : RtcMediaSourceData()
  }
}
