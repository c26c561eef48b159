/*
 * Gives each Long-backed ID type a serializer from a descriptor name and the two conversions
 * between Long and the ID. Deserialize and serialize just wrap decodeLong and encodeLong with
 * those conversions.
 */
package fm.here.api.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// A serializer for value classes that encapsulate a serialized Long.
abstract class LongIdSerializer<ID>(private val descriptorName: String, private val longToId: (Long) -> ID, private val idToLong: (ID) -> Long) :
	KSerializer<ID> {

	/**
	 * Built anew from descriptorName on every access.
	 */
	override val descriptor: SerialDescriptor
		get() = PrimitiveSerialDescriptor(descriptorName, PrimitiveKind.LONG)

	override fun deserialize(decoder: Decoder): ID =
		longToId(decoder.decodeLong())

	override fun serialize(encoder: Encoder, value: ID) {
		encoder.encodeLong(idToLong(value))
	}
}
