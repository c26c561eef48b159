package fm.here.api.serializer

import fm.here.api.data.UpdatableField
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonEncoder

/** Helper serializer for fields that may or may not be updated. Tracks state (serialize or ignore) of the field to inform document
 * update payloads for partial updates.
 *
 * @param serializer A KSerializer for the wrapped type, [T]
 */
class UpdatableFieldSerializer<T>(
  val serializer: KSerializer<T>
): KSerializer<UpdatableField<T>> {
  override val descriptor: SerialDescriptor
    get() = SerialDescriptor("UpdatableField", serializer.descriptor)

  override fun deserialize(decoder: Decoder): UpdatableField<T> {
    throw NotImplementedError("Not supported.")
  }

  override fun serialize(encoder: Encoder, value: UpdatableField<T>) {
    when (value) {
      is UpdatableField.Companion.Update -> {
        @Suppress("UNCHECKED_CAST")
        serializer.serialize(encoder, value.value as T)
      }
      is UpdatableField.Companion.Ignore -> {

        // For non-JSON encoders, Ignore writes nothing and UpdatableClassSerializationStrategy
        // later drops the key. JSON output has no such removal step, so it fails.
        when (encoder) {
          is JsonEncoder -> {
            error("Use @EncodeDefault(NEVER) with a default of ignore() to bypass writing this field")
          }
          else -> {}
        }
      }
    }
  }
}
