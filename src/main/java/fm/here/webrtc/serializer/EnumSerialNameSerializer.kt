/*
 * Maps enum constants to and from their @SerialName strings, giving one designated fallback
 * constant for inputs it does not recognise. Both lookup tables are built from the enum's
 * annotations by reflection and checked when a subclass is constructed, so a badly annotated enum
 * fails at once. Decoding an unknown string returns the fallback and logs it, at WARN the first
 * time each enum and value pair is seen and at DEBUG after that.
 */
package fm.here.webrtc.serializer

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

/**
 * Enum deserializer handling String to Enum and Enum to String mapping for Enums in this SDK/API.
 * Used for whenever the enum serial and actual name are to be different.
 */
abstract class EnumSerialNameSerializer<E : Enum<E>>(
    private val kClass: KClass<E>,
    private val fallback: E
) : KSerializer<E> {

    /**
     * A STRING primitive kind, so each constant is written as a plain string rather than as an
     * enum index.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("EnumSerialNameSerializer", PrimitiveKind.STRING)

    private val serialNames: Map<E, String> by lazy {
        kClass.java.enumConstants.filter { it != fallback }.associateWith {
            (it.getEnumFieldAnnotation<SerialName>() ?: error("Missing @SerialName on ${kClass.simpleName}.${it.name}")).value
        }
    }

    /**
     * Inverse of serialNames. If two constants share a serial name, associate keeps the last one,
     * so this map ends up smaller than serialNames.
     */
    private val enumValues: Map<String, E> by lazy {
        serialNames.entries.associate { (k, v) -> v to k }
    }

    /**
     * Both lazy maps are forced here, inside the constructor, so annotation and duplicate errors
     * appear when the serializer is created rather than on first use.
     */
    init {
        check(fallback.getEnumFieldAnnotation<SerialName>() == null) { "Detected @SerialName on ${kClass.simpleName}.${fallback.name}" }
        check(serialNames.size == enumValues.size) { "Detected duplicates in ${kClass.simpleName}." }
    }

    override fun serialize(encoder: Encoder, value: E) {
        // The fallback has no serial name, so encoding it throws IllegalArgumentException.
        require(value != fallback)

        encoder.encodeString(serialNames.getValue(value))
    }

    override fun deserialize(decoder: Decoder): E {
        val serialName = decoder.decodeString()
        return enumValues[serialName] ?: kotlin.run {
            logUnexpectedValue(kClass, serialName)
            fallback
        }
    }

    companion object {

        /**
         * Used as a concurrent set of combined hashes, recording which enum and value pairs have
         * already been logged.
         */
        private val unexpectedValues = ConcurrentHashMap<Int, Unit>()

        private fun logUnexpectedValue(kClass: KClass<*>, serialName: String?) {
            val enumName = kClass.java.canonicalName!!
            // A null serialName contributes 0, so the key is then just enumName.hashCode() * 31.
            val hashCode = enumName.hashCode() * 31 + (serialName?.hashCode() ?: 0)
            // put returns null only when the key was absent, so the first sighting logs at WARN
            // and repeats log at DEBUG.
            log.log(
                priority = if (unexpectedValues.put(hashCode, Unit) == null) Log.WARN else Log.DEBUG,
                message = "Unexpected enum $enumName value $serialName!"
            )
        }

        /**
         * Enum constants are declared as fields named after the constant, so annotations on a
         * constant are read from that field.
         */
        inline fun <reified A : Annotation> Enum<*>.getEnumFieldAnnotation(): A? =
            javaClass.getDeclaredField(name).getAnnotation(A::class.java)

        private val log: Timber.Tree get() = Timber.tag("EnumSerialNameSerializer")

    }

}
