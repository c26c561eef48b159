/*
 * Reads and writes Url values as plain strings, checking each string with OkHttp's HTTP URL parser
 * in both directions.
 */
package fm.here.api.serializer

import fm.here.api.data.Url
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class UrlSerializer: KSerializer<Url> {
  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor("UrlSerializer", PrimitiveKind.STRING)

  /**
   * An unparsable string does not throw here and becomes Url.EMPTY instead. A valid string keeps
   * its raw text rather than the normalized HttpUrl form.
   */
  override fun deserialize(decoder: Decoder): Url {
    return decoder.decodeString()
      .let { value ->
        value to value.toHttpUrlOrNull()
      }
      .let { (value, sanitized) ->
        if (sanitized != null) Url(value) else Url.EMPTY
      }
  }

  override fun serialize(encoder: Encoder, value: Url) {
    // Fails on values that are not valid HTTP URLs before writing them
    value.stringValue.also { it.toHttpUrl() }.let { encoder.encodeString(it) }
  }
}
