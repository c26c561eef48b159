/*
 * Converts JSON trees between org.json and kotlinx.serialization in both directions by walking
 * them recursively. Containers, primitives and null each map to their counterparts. Both public
 * functions cast the result, so the root value must be an object.
 */
package fm.here.api.util

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

fun JSONObject.toJsonObject(): JsonObject = fromNativeToJsonElement(this) as JsonObject

private fun fromNativeToJsonElement(value: Any?): JsonElement = when {
    value == null -> JsonNull
    // org.json marks explicit nulls with the JSONObject.NULL sentinel instead of Kotlin null, so
    // both cases become JsonNull.
    value == JSONObject.NULL -> JsonNull
    value is JSONArray -> JsonArray((0 until value.length()).map { fromNativeToJsonElement(value.opt(it)) })
    value is JSONObject -> JsonObject(value.keys().asSequence().associateWith { fromNativeToJsonElement(value[it]) })
    value is String -> JsonPrimitive(value)
    value is Boolean -> JsonPrimitive(value)
    // Any other value type throws, naming its class.
    value is Number -> JsonPrimitive(value)
    else -> throw IllegalArgumentException("Unknown org.json type: ${value::class.java} $value")
}

fun JsonObject.toJSONObject(): JSONObject = fromJsonElementToNative(this) as JSONObject

private fun fromJsonElementToNative(element: JsonElement): Any? {
    return when (element) {
        is JsonArray -> JSONArray(element.map { fromJsonElementToNative(it) })
        is JsonObject -> JSONObject(element.entries.associate { it.key to fromJsonElementToNative(it.value) })
        is JsonPrimitive -> {
            // String primitives keep their text, so a JSON "42" stays a string.
            if (element.isString)
                element.content
            else
                JSONTokener(element.content).nextValue().let { value ->
                    if (value is Float)
                        value.toDouble()
                    else
                        value
                }
        }
        // This is the reverse of the mapping above: JsonNull becomes org.json's null sentinel.
        JsonNull -> JSONObject.NULL
    }
}
