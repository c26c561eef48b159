/*
 * Inline wrapper for a room's string token, serialized through the nested Serializer.
 */
package fm.here.webrtc.data

import fm.here.webrtc.serializer.StringIdSerializer
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable(with = RoomId.Serializer::class)
@JvmInline
value class RoomId(val token: String) {
  companion object {
    val EMPTY = RoomId("")
  }

  /**
   * Receives the constructor and token getter to convert between RoomId and its string.
   */
  object Serializer : StringIdSerializer<RoomId>("RoomIdSerializer", ::RoomId, RoomId::token)
}
