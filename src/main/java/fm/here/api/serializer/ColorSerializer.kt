/*
 * Reads and writes a nullable Color as a string, writing null explicitly and turning an
 * unparseable string into null instead of a failure. Both directions use the not-null mark to tell
 * the two cases apart.
 */
package fm.here.api.serializer

import fm.here.api.data.Color
import fm.here.api.data.format
import fm.here.api.data.parse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

class ColorSerializer : KSerializer<Color?> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ColorSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Color? =
        if (decoder.decodeNotNullMark()) {
            val raw = decoder.decodeString()
            // Any parse error is logged twice, once with the exception and once with the raw text.
            // The field then becomes null instead of failing the whole decode.
            try {
                Color.parse(raw)
            } catch (e: Exception) {
                log.w(e, "Failed to parse color")
                log.e("Failed to parse color: $raw")
                null
            }
        } else {
            decoder.decodeNull()
        }

    override fun serialize(encoder: Encoder, value: Color?) {
        if (value != null) {
            encoder.encodeNotNullMark()
            encoder.encodeString(value.format())
        } else {
            encoder.encodeNull()
        }
    }

    companion object {
        private val log get() = Timber.tag("ColorSerializer")
    }
}
