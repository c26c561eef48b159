/*
 * Wraps another serializer so that encoding emits one flat JSON object, with each nested path
 * joined by dots. Decoding is left to the base transforming serializer. A local recursive helper
 * walks the tree and writes every non-object leaf into the one shared builder.
 */
package fm.here.analytics.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/**
 * A custom transforming serializer that flattens nested JSON objects into a single object with dot-separated keys.
 */
open class FlattenKeyspaceSerializer<T>(tSerializer: KSerializer<T>) : JsonTransformingSerializer<T>(tSerializer) {
    override fun transformSerialize(element: JsonElement): JsonElement = buildJsonObject {
        fun flatten(builder: JsonObjectBuilder, name: String = "", value: JsonElement) {
            if (value is JsonObject) {
                for ((childName, childValue) in value) {
                    // For {"a":{"b":1},"c":2} this yields "a.b"=1 and "c"=2. An empty nested
                    // object adds no key at all.
                    flatten(
                        builder,
                        if (name.isEmpty()) childName else "$name.$childName",
                        childValue,
                    )
                }
            } else {
                // Arrays and primitives count as leaves and are stored unchanged under the joined
                // path.
                builder.put(name, value)
            }
        }

        // The empty default name keeps top-level keys unprefixed. jsonObject throws if the wrapped
        // output is not an object.
        flatten(this, value = element.jsonObject)
    }
}
