/*
 * Lists stream kinds, giving video, audio and data lowercase serial names read through a custom
 * enum serializer.
 */
package fm.here.webrtc.janus.data

import fm.here.webrtc.janus.data.serializer.EnumSerialNameSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = StreamType.Serializer::class)
public enum class StreamType {
  @SerialName("video")
  VIDEO,
  @SerialName("audio")
  AUDIO,
  @SerialName("data")
  DATA,
  /**
   * UNKNOWN has no serial name of its own and is handed to the serializer as its second argument.
   */
  UNKNOWN,
  ;

  public object Serializer : EnumSerialNameSerializer<StreamType>(StreamType::class, UNKNOWN)
}
