/*
 * Converts an identifier type to and from a single string value. Subclasses supply the name of a
 * string primitive descriptor and the two conversion functions, which are applied on decode and on
 * encode.
 */
package fm.here.api.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

abstract class StringIdSerializer<ID: Any>(
  private val descriptorName: String,
  private val stringToId: (String) -> ID,
  private val idToString: (ID) -> String,
): KSerializer<ID> {
  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor(descriptorName, PrimitiveKind.STRING)

  /**
   * Any exception that stringToId throws for a malformed string leaves deserialize unchanged,
   * because nothing here catches it.
   */
  override fun deserialize(decoder: Decoder): ID {
    val stringId = decoder.decodeString()
    return stringToId(stringId)
  }

  override fun serialize(encoder: Encoder, value: ID) {
    encoder.encodeString(idToString(value))
  }
}
