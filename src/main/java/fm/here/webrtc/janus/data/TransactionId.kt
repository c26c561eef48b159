/*
 * Wraps a string transaction token in an inline value class with its own string-id serializer.
 */
package fm.here.webrtc.janus.data

import fm.here.webrtc.janus.data.serializer.StringIdSerializer
import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable(with = TransactionId.Serializer::class)
public value class TransactionId(
  val token: String,
) {
  /**
   * Built the same way as StreamId.Serializer, differing only in its serial name and the wrapped
   * type.
   */
  public object Serializer : StringIdSerializer<TransactionId>(
      "TransactionIdSerializer",
      ::TransactionId,
      TransactionId::token
  )

  public companion object {
    public val EMPTY: TransactionId = TransactionId("")
  }
}
