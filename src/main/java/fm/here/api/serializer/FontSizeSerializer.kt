/*
 * Serializes a nullable FontSize as a string through its format and parse extensions, writing an
 * explicit null marker for null values. Text that fails to parse decodes to null instead of
 * aborting the surrounding decode.
 */
package fm.here.api.serializer

import fm.here.api.data.FontSize
import fm.here.api.data.format
import fm.here.api.data.parse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

class FontSizeSerializer : KSerializer<FontSize?> {
    private companion object {
        private val log: Timber.Tree
            get() = Timber.tag("FontSizeSerializer")
    }

    /**
     * The getter builds a new descriptor on each access.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("FontSizeSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): FontSize? =
        if (decoder.decodeNotNullMark()) {
            val value = decoder.decodeString()
            try {
                FontSize.parse(value)
            } catch (exception: Exception) {
                log.w(exception, "Failed to parse font size")
                log.e("Failed to parse font size: $value")
                null
            }
        } else {
            decoder.decodeNull()
        }

    override fun serialize(encoder: Encoder, value: FontSize?) =
        if (value != null) {
            encoder.encodeNotNullMark()
            encoder.encodeString(value.format())
        } else {
            encoder.encodeNull()
        }
}
