/*
 * Wraps an unsigned 64-bit session token in an inline value class that uses the plugin-generated
 * serializer.
 */
package fm.here.webrtc.janus.data

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
public value class SessionId(
  val token: ULong,
) {
  public companion object {
    public val EMPTY: SessionId = SessionId(0u)
  }
}
