/*
 * Encodes an enum constant as its ordinal integer and decodes an integer back by indexing the
 * enum's constants. The wire value therefore depends on declaration order.
 */
package fm.here.api.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.reflect.KClass
import timber.log.Timber

abstract class EnumOrdinalSerializer<E : Enum<E>>(
    private val kClass: KClass<E>,
    private val fallback: E
) :
    KSerializer<E> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("EnumOrdinalSerializer", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: E) =
        encoder.encodeInt(value.ordinal)

    override fun deserialize(decoder: Decoder): E =
        decoder.decodeInt()
            .let { ordinal ->
                kClass.java.enumConstants!!.getOrNull(ordinal)
                    ?: run {
                        Timber.w("Unexpected enum ${kClass.java.canonicalName} value $ordinal.")
                        fallback
                    }
            }
}
