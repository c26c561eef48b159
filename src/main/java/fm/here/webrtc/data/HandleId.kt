/*
 * Serializable inline wrapper around an unsigned 64-bit token, with EMPTY holding token zero.
 */
package fm.here.webrtc.data

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class HandleId(val token: ULong) {
  companion object {
    val EMPTY = HandleId(0uL)
  }
}
