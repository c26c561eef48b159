/*
 * Serializes an identifier type as a plain string, using the two conversion functions passed in by
 * a subclass. The descriptor name is also supplied by the subclass.
 */
package fm.here.webrtc.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

abstract class StringIdSerializer<ID>(
    private val descriptorName: String,
    private val stringToId: (String) -> ID,
    private val idToString: (ID) -> String,
) : KSerializer<ID> {
    /**
     * A getter, so each access builds a new descriptor with the same name and kind.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(descriptorName, PrimitiveKind.STRING)

    /**
     * Any exception thrown by stringToId, for example on a malformed id, propagates out of
     * decoding.
     */
    override fun deserialize(decoder: Decoder) =
        decoder.decodeString().let(stringToId)

    override fun serialize(encoder: Encoder, value: ID) =
        encoder.encodeString(idToString(value))
}
