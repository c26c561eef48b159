/*
 * Maps enum constants to and from the string in each constant's @SerialName annotation, which it
 * reads by reflection on the enum's declared fields. One chosen fallback constant must have no
 * annotation: decoding returns it for any unknown string, and it cannot be encoded. Both lookup
 * maps are lazy, but the init block forces them, so a missing annotation or two constants sharing
 * a name fail when the subclass is built. Unknown strings are logged through a companion map
 * shared by all enums, which warns once for each pair of enum and value.
 */
package fm.here.webrtc.janus.data.serializer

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
 * Serializer that encodes/decodes enum instances based on `@SerialName` annotation. Requires
 * additional runtime reflection, hence it's not multiplatform-compatible.
 */
abstract class EnumSerialNameSerializer<E : Enum<E>>(
	private val kClass: KClass<E>,
	private val fallback: E
) : KSerializer<E> {
	override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("EnumSerialNameSerializer", PrimitiveKind.STRING)

	private val serialNames by lazy(LazyThreadSafetyMode.PUBLICATION) {
		kClass.java.enumConstants
			.filter { it != fallback }
			.associate {
				val annotation =
					it.getEnumFieldAnnotation<SerialName>() ?: error("Missing @SerialName on ${kClass.simpleName}.${it.name}")

				it to annotation.value
			}
	}

	private val enumValues by lazy(LazyThreadSafetyMode.PUBLICATION) {
		serialNames.entries.associate { it.value to it.key }
	}

	init {
		fallback.getEnumFieldAnnotation<SerialName>()?.let {
			error("Detected @SerialName on ${kClass.simpleName}.${fallback.name}")
		}

		// Two constants with the same serial name collapse into one key of the reverse map, so its
		// size falls below the forward map's; for example, three named constants with only two
		// distinct names give 3 against 2.
		check(serialNames.count() == enumValues.count()) { "Detected duplicates in ${kClass.simpleName}." }
	}

	override fun deserialize(decoder: Decoder): E {
		val value: String = decoder.decodeString()
		return enumValues[value] ?: fallback.also { logUnexpectedValue(kClass, value) }
	}

	override fun serialize(encoder: Encoder, value: E) {
		// Encoding the fallback throws IllegalArgumentException, because it has no entry in
		// serialNames.
		require(value != fallback)
		encoder.encodeString(serialNames.getValue(value))
	}

	companion object {
		private val log: Timber.Tree
			get() = Timber.tag("EnumSerialNameSerializer")

		private val unexpectedValues = ConcurrentHashMap<Int, Unit>()

		// Logs the first occurrence of each unexpected value as a warning, repeats only at debug level.
		private fun logUnexpectedValue(kClass: KClass<*>, value: String?) {
			val enumName = kClass.java.canonicalName!!
			// A key combining the enum's name and the value means the same unknown string is
			// counted separately for each enum.
			val hash = enumName.hashCode() * 31 + (value?.hashCode() ?: 0)
			log.run {
				log(
					if (unexpectedValues.put(hash, Unit) == null) {
						Log.WARN
					} else {
						Log.DEBUG
					},
					"Unexpected enum $enumName value $value!"
				)
			}
		}

		inline fun <reified A : Annotation> Enum<*>.getEnumFieldAnnotation(): A? =
			javaClass.getDeclaredField(name).getAnnotation(A::class.java)
	}
}
