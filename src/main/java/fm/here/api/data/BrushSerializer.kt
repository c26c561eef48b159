/*
 * Turns a Brush into a single string value for kotlinx.serialization and back: decoding goes
 * through Brush.parse, and encoding goes through Brush.format. Malformed text never makes decoding
 * throw. Instead it is logged and kept whole in Brush.Invalid. Encoding an Invalid brush fails,
 * because format returns null for it.
 */
package fm.here.api.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

class BrushSerializer : KSerializer<Brush> {

  companion object {
    private val log
      get() = Timber.tag("BrushSerializer")
  }

  override fun deserialize(decoder: Decoder): Brush {
    val raw = decoder.decodeString()
    log.d("Decoding `$raw`")
    return try {
      Brush.Companion.parse(raw)
    } catch (e: Exception) {
      log.w(e, "Failed to parse brush")
      log.e("Failed to parse brush: $raw")
      Brush.Invalid(raw)
    }
  }

  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("BrushSerializer", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: Brush) {
    val string = checkNotNull(value.format()) { "Serializing invalid brush" }
    encoder.encodeString(string)
  }
}
