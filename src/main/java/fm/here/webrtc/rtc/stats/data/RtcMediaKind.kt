/*
 * Lists the media kinds a stats entry can carry; AUDIO and VIDEO use the serial names "audio" and
 * "video".
 */
package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.serializer.EnumSerialNameSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = RtcMediaKind.Serializer::class)
enum class RtcMediaKind {
  @SerialName("audio")
  AUDIO,

  @SerialName("video")
  VIDEO,

  UNKNOWN;

  /**
   * The shared serializer is given UNKNOWN, the only kind without a serial name.
   */
  object Serializer : EnumSerialNameSerializer<RtcMediaKind>(RtcMediaKind::class, UNKNOWN)
}
