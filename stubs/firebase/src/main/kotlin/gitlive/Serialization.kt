// Stand-in for the (renamed) GitLive Firebase Kotlin SDK's serialization, gitlive.* (not served on Maven Central);
// only the members this app calls. FirebaseEncoder turns a @Serializable value into the plain values the Android
// clients store (maps, lists, strings, numbers, booleans, native objects such as Timestamp); FirebaseDecoder reads
// them back.
@file:OptIn(ExperimentalSerializationApi::class)

package gitlive

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

internal fun <T> encode(strategy: SerializationStrategy<T>, value: T, encodeDefaults: Boolean): Any? =
    FirebaseEncoder(encodeDefaults).apply { encodeSerializableValue(strategy, value) }.value

internal fun <T> decode(strategy: DeserializationStrategy<T>, value: Any?): T =
    FirebaseDecoder(value).decodeSerializableValue(strategy)

/** Classes and polymorphic values become maps by element name, lists become lists, maps become maps. */
open class FirebaseEncoder(internal val shouldEncodeElementDefault: Boolean) : Encoder {
    open var value: Any? = null

    // The module is always empty, so contextual and open polymorphic serializers find nothing
    // here. The GitLive SDK lets callers supply a module.
    override val serializersModule: SerializersModule = EmptySerializersModule()

    override fun encodeBoolean(value: Boolean) { this.value = value }
    override fun encodeByte(value: Byte) { this.value = value }
    override fun encodeChar(value: Char) { this.value = value.toString() }
    override fun encodeDouble(value: Double) { this.value = value }
    override fun encodeFloat(value: Float) { this.value = value }
    override fun encodeInt(value: Int) { this.value = value }
    override fun encodeLong(value: Long) { this.value = value }
    override fun encodeShort(value: Short) { this.value = value }
    override fun encodeString(value: String) { this.value = value }
    override fun encodeNull() { value = null }
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) { value = enumDescriptor.getElementName(index) }
    override fun encodeInline(descriptor: SerialDescriptor): Encoder = this

    // A polymorphic value becomes a map of its descriptor's elements, which for kotlinx's
    // serializers are a type name and a nested value. The GitLive SDK writes the fields flat
    // beside a class discriminator.
    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder =
        FirebaseCompositeEncoder(descriptor, shouldEncodeElementDefault).also { value = it.target }
}

private class FirebaseCompositeEncoder(descriptor: SerialDescriptor, private val encodeDefaults: Boolean) : CompositeEncoder {
    private val isList = descriptor.kind == StructureKind.LIST
    private val isMap = descriptor.kind == StructureKind.MAP
    val target: Any = if (isList) mutableListOf<Any?>() else LinkedHashMap<String, Any?>()
    private var mapKey: String? = null

    override val serializersModule: SerializersModule = EmptySerializersModule()

    @Suppress("UNCHECKED_CAST")
    private fun put(descriptor: SerialDescriptor, index: Int, value: Any?) {
        when {
            isList -> (target as MutableList<Any?>).add(value)
            isMap && index % 2 == 0 -> mapKey = value.toString()
            isMap -> (target as MutableMap<String, Any?>)[mapKey!!] = value
            else -> (target as MutableMap<String, Any?>)[descriptor.getElementName(index)] = value
        }
    }

    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean = encodeDefaults

    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) = put(descriptor, index, value)
    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) = put(descriptor, index, value)
    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) = put(descriptor, index, value.toString())
    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) = put(descriptor, index, value)
    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) = put(descriptor, index, value)
    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) = put(descriptor, index, value)
    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) = put(descriptor, index, value)
    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) = put(descriptor, index, value)
    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) = put(descriptor, index, value)

    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder =
        object : FirebaseEncoder(encodeDefaults) {
            override var value: Any?
                get() = super.value
                set(value) {
                    super.value = value
                    put(descriptor, index, value)
                }
        }

    override fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T) =
        put(descriptor, index, encode(serializer, value, encodeDefaults))

    override fun <T : Any> encodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?) =
        put(descriptor, index, value?.let { encode(serializer, it, encodeDefaults) })

    override fun endStructure(descriptor: SerialDescriptor) = Unit
}

/** Reads what [FirebaseEncoder] writes; numbers may come back widened (Long, Double) from the store. */
class FirebaseDecoder(val value: Any?) : Decoder {
    override val serializersModule: SerializersModule = EmptySerializersModule()

    private fun number() = value as? Number ?: throw SerializationException("Expected a number, got $value")

    override fun decodeBoolean(): Boolean = value as? Boolean ?: throw SerializationException("Expected a boolean, got $value")
    override fun decodeByte(): Byte = number().toByte()
    override fun decodeChar(): Char = decodeString().single()
    override fun decodeDouble(): Double = number().toDouble()
    override fun decodeFloat(): Float = number().toFloat()
    override fun decodeInt(): Int = number().toInt()
    override fun decodeLong(): Long = number().toLong()
    override fun decodeShort(): Short = number().toShort()
    override fun decodeString(): String = value as? String ?: throw SerializationException("Expected a string, got $value")
    override fun decodeNotNullMark(): Boolean = value != null
    override fun decodeNull(): Nothing? = null
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = enumDescriptor.getElementIndex(decodeString())
    override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = FirebaseCompositeDecoder(descriptor, value)
}

private class FirebaseCompositeDecoder(descriptor: SerialDescriptor, value: Any?) : CompositeDecoder {
    private val list: List<Any?>? = when (descriptor.kind) {
        StructureKind.LIST -> value as? List<*> ?: throw SerializationException("Expected a list for ${descriptor.serialName}, got $value")
        StructureKind.MAP -> (value as? Map<*, *> ?: throw SerializationException("Expected a map for ${descriptor.serialName}, got $value"))
            .flatMap { (k, v) -> listOf(k, v) }
        else -> null
    }
    private val map: Map<*, *> = if (list == null) value as? Map<*, *> ?: emptyMap<String, Any?>() else emptyMap<String, Any?>()
    private var index = 0

    override val serializersModule: SerializersModule = EmptySerializersModule()

    private fun valueAt(descriptor: SerialDescriptor, index: Int): Any? =
        if (list != null) list[index] else map[descriptor.getElementName(index)]

    /** Absent elements are skipped (defaults apply) unless nullable without a default, which read as null. */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        if (list != null) return if (index < list.size) index++ else CompositeDecoder.DECODE_DONE
        while (index < descriptor.elementsCount) {
            val i = index++
            val present = descriptor.getElementName(i) in map
            if (present || (!descriptor.isElementOptional(i) && descriptor.getElementDescriptor(i).isNullable)) return i
        }
        return CompositeDecoder.DECODE_DONE
    }

    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int = list?.size?.let { if (descriptor.kind == StructureKind.MAP) it / 2 else it } ?: -1

    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeBoolean()
    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeByte()
    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeChar()
    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeDouble()
    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeFloat()
    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeInt()
    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeLong()
    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeShort()
    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(valueAt(descriptor, index)).decodeString()
    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder = FirebaseDecoder(valueAt(descriptor, index))

    override fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T =
        decode(deserializer, valueAt(descriptor, index))

    override fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T? =
        valueAt(descriptor, index)?.let { decode(deserializer, it) }

    override fun endStructure(descriptor: SerialDescriptor) = Unit
}

/** Passes a value the Android clients know natively (e.g. Timestamp) through FirebaseEncoder/FirebaseDecoder unchanged. */
class SpecialValueSerializer<T>(
    serialName: String,
    private val toNativeValue: (T) -> Any?,
    private val fromNativeValue: (Any?) -> T,
) : KSerializer<T> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(serialName)

    override fun serialize(encoder: Encoder, value: T) {
        (encoder as? FirebaseEncoder ?: throw SerializationException("$descriptor only encodes with a FirebaseEncoder")).value = toNativeValue(value)
    }

    override fun deserialize(decoder: Decoder): T =
        fromNativeValue((decoder as? FirebaseDecoder ?: throw SerializationException("$descriptor only decodes with a FirebaseDecoder")).value)
}
