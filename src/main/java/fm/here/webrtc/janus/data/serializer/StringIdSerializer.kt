/*
 * Encodes an ID type as a plain string through the two functions a subclass passes in: stringToId
 * on decode and idToString on encode.
 */
package fm.here.webrtc.janus.data.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

abstract class StringIdSerializer<ID>(
	private val descriptorName: String,
	private val stringToId: (String) -> ID,
	private val idToString: (ID) -> String
) : KSerializer<ID> {

	/**
	 * A new string primitive descriptor named by descriptorName is built on each access.
	 */
	override val descriptor: SerialDescriptor
		get() = PrimitiveSerialDescriptor(descriptorName, PrimitiveKind.STRING)

	override fun deserialize(decoder: Decoder): ID = decoder.decodeString().let { stringToId(it) }

	override fun serialize(encoder: Encoder, value: ID) = encoder.encodeString(idToString(value))
}
