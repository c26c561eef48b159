/*
 * Picks how an Instant is stored by checking the runtime type of the encoder or decoder. The
 * Firebase encoder and decoder are handed to FirebaseInstantSerializer, and any other format uses
 * the ISO 8601 string serializer. Reading and writing dispatch by the same test, so each format
 * reads back what it wrote.
 */
package fm.here.api.serializer

import gitlive.FirebaseDecoder
import gitlive.FirebaseEncoder
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializes an [Instant] in ISO 8601 format, but uses [FirebaseInstantSerializer] for Firebase. */
object InstantSerializer : KSerializer<Instant> {

    /**
     * Declared a STRING primitive whichever branch handles the value.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Instant", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Instant =
        when (decoder) {
            is FirebaseDecoder -> FirebaseInstantSerializer.deserialize(decoder)
            else -> InstantIso8601Serializer.deserialize(decoder)
        }

    override fun serialize(encoder: Encoder, value: Instant) {
        when (encoder) {
            is FirebaseEncoder -> FirebaseInstantSerializer.serialize(encoder, value)
            else -> InstantIso8601Serializer.serialize(encoder, value)
        }
    }
}
