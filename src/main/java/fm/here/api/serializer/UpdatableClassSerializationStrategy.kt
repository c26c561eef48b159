/*
 * Serializes a value with either the given serializer or the serializer of its sealed subtype,
 * then removes entries from the map that a FirebaseEncoder has built. Properties typed
 * UpdatableField are found by reflection and keyed by serial name, and each property's getter is
 * called to decide whether its key is removed. The encoder must be a FirebaseEncoder whose value
 * is a mutable string-keyed map, or the cast fails after encoding has already run.
 */
package fm.here.api.serializer

import fm.here.api.data.UpdatableField
import gitlive.FirebaseEncoder
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.starProjectedType
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

/** Serialization strategy for class that supports partial updates via [UpdatableField]s. Fields wrapped inside an
 * [UpdatableField] with [UpdatableField.Companion.Ignore] value will be removed automatically **post-serialization**.
 *
 * @param kClass used for finding [UpdatableField] related annotations.
 * @param serializer Class serializer to encode the data.
 */
class UpdatableClassSerializationStrategy<T: Any>(
  private val kClass: KClass<T>,
  private val serializer: SerializationStrategy<T>
): SerializationStrategy<T> {

  override val descriptor: SerialDescriptor = SerialDescriptor("${serializer.descriptor.serialName}AsUpdatable", serializer.descriptor)

  /**
   * Computed once, from the properties declared directly on kClass, and used only when kClass is
   * not sealed.
   */
  private val updatablePropertyMap: Map<String, KProperty<*>> =
    updatablePropertiesByName(kClass.declaredMemberProperties)

  private fun updatablePropertiesByName(properties: Collection<KProperty<*>>): Map<String, KProperty<*>> =
    properties
      .filter { (it.returnType.classifier as? KClass<*>) == UpdatableField::class }
      .associateBy {
        // A SerialName annotation overrides the property name, so the keys line up with the keys
        // in the encoded map.
        it.annotations.filterIsInstance<SerialName>().firstOrNull()
          ?.value
          ?: it.name
      }

  override fun serialize(encoder: Encoder, value: T) {
    val encodingSerializer = when {
      !kClass.isSealed -> serializer
      else -> {
        // Only direct sealed subclasses are searched, and the first one that value is an instance
        // of supplies the serializer; no match raises an error.
        val sealedSubtypeSerializer = kClass.sealedSubclasses
          .find {
            it.isInstance(value)
          }.let { subclass ->
            subclass?.starProjectedType ?: error("$value is not a subclass of $kClass, but kClass.isSealed = true")
          }.let { sealedSubtype ->
            serializer(sealedSubtype)
          }

        sealedSubtypeSerializer
      }
    } as SerializationStrategy<T>

    encodingSerializer.serialize(encoder, value)

    @Suppress("UNCHECKED_CAST")
    val mutableMap = (encoder as FirebaseEncoder).value as MutableMap<String, Any>

    // Sealed values are scanned again on their runtime class, including inherited properties,
    // because the cached map covers only kClass's own declarations.
    val propertyMap = if (kClass.isSealed) updatablePropertiesByName(value::class.memberProperties) else updatablePropertyMap
    // Keys found in both maps are checked, and any key whose property currently holds Ignore is
    // removed from the encoded map.
    mutableMap.keys.intersect(propertyMap.keys)
      .forEach { key ->
        val ignore = (propertyMap.getValue(key).getter.call(value) is UpdatableField.Companion.Ignore<*>)
        if (ignore) {
          mutableMap.remove(key)
        }
      }
  }
}
