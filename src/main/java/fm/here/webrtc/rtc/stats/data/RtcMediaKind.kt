package fm.here.webrtc.rtc.stats.data

import fm.here.webrtc.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = RtcMediaKind.Serializer::class)
enum class RtcMediaKind {
  AUDIO,

  VIDEO,

  UNKNOWN;

  /**
   * UNKNOWN is passed as the fallback for serial names matching no other constant.
   */
  object Serializer : EnumSerialNameSerializer<RtcMediaKind>(RtcMediaKind::class, UNKNOWN)
}
