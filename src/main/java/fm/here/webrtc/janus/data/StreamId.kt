/*
 * Wraps a string stream token in an inline value class whose encoding is delegated to a serializer
 * built from its constructor and token getter.
 */
package fm.here.webrtc.janus.data

import fm.here.webrtc.janus.data.serializer.StringIdSerializer
import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable(with = StreamId.Serializer::class)
public value class StreamId(
  val token: String,
) {
  public object Serializer : StringIdSerializer<StreamId>(
      "StreamIdSerializer",
      ::StreamId,
      StreamId::token
  )

  public companion object {
    public val EMPTY: StreamId = StreamId("")
  }
}
