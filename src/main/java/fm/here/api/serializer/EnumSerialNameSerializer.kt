/*
 * Encodes enum constants as the strings in their @SerialName annotations and decodes those strings
 * back, returning a chosen fallback constant for any unknown string. The fallback must have no
 * @SerialName, and every other constant needs a distinct one; the constructor checks both by
 * building the forward and reverse lookup maps. Unknown values are logged once as a warning, then
 * only as debug.
 */
package fm.here.api.serializer

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode.PUBLICATION
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

abstract class EnumSerialNameSerializer<E : Enum<E>>(
    private val kClass: KClass<E>,
    private val fallback: E
) : KSerializer<E> {
    private companion object {
        /**
         * Shared by every subclass. Keys are combined hashes of enum name and serial name, so two
         * different pairs with equal hashes share one warning.
         */
        val unexpectedValues = ConcurrentHashMap<Int, Unit>()

        private val log: Timber.Tree
            get() = Timber.tag("EnumSerialNameSerializer")

        // The first occurrence of an unexpected value is logged as a warning, repeats only as debug.
        private fun logUnexpectedValue(kClass: KClass<*>, serialName: String?) {
            val enumName = kClass.java.canonicalName!!
            val hashCode = enumName.hashCode() * 31 + (serialName?.hashCode() ?: 0)
            log.log(
                if (unexpectedValues.put(hashCode, Unit) == null) {
                    Log.WARN
                } else {
                    Log.DEBUG
                },
                "Unexpected enum $enumName value $serialName!"
            )
        }

        /**
         * Each enum constant is a static field named after the constant, so its annotations are
         * read from that field.
         */
        inline fun <reified A : Annotation> Enum<*>.getEnumFieldAnnotation() =
            javaClass.getDeclaredField(name).getAnnotation(A::class.java)
    }

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("EnumSerialNameSerializer", PrimitiveKind.STRING)

    private val serialNames: Map<E, String> by lazy(PUBLICATION) {
        kClass.java.enumConstants!!
            .filter { it != fallback }
            .associateWith {
                it.getEnumFieldAnnotation<SerialName>()?.value
                    ?: error("Missing @SerialName on ${kClass.simpleName}.${it.name}")
            }
    }

    /**
     * Reverse lookup. Two constants with the same serial name collapse into one entry, which makes
     * this map smaller than serialNames.
     */
    private val enumValues: Map<String, E> by lazy(PUBLICATION) {
        serialNames.entries.associate { it.value to it.key }
    }

    /**
     * Reading both maps here forces the lazy builders, so a missing or duplicate serial name fails
     * at construction rather than at first use.
     */
    init {
        if (fallback.getEnumFieldAnnotation<SerialName>() != null) {
            error("Detected @SerialName on ${kClass.simpleName}.${fallback.name}")
        }

        if (serialNames.size != enumValues.size) {
            error("Detected duplicates in ${kClass.simpleName}.")
        }
    }

    override fun serialize(encoder: Encoder, value: E) {
        // The fallback has no serial name to write, so it cannot be encoded.
        if (value == fallback) {
            throw IllegalArgumentException("Unexpected enum ${kClass.java.canonicalName} value $value.")
        }
        encoder.encodeString(serialNames.getValue(value))
    }

    override fun deserialize(decoder: Decoder): E {
        val serialName = decoder.decodeString()
        val type = enumValues[serialName]
        if (type == null) {
            logUnexpectedValue(kClass, serialName)
        }
        return type ?: fallback
    }
}
