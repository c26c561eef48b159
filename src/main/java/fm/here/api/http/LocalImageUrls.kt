/*
 * Turns image references from JSON or strings into absolute https URL strings against the API base
 * URL, or returns null. JSON objects are searched for thumbnail and then original, in the reverse
 * order when preferOriginal is set. Each string found is filtered and resolved by the String
 * overload.
 */
package fm.here.api.http

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.HttpUrl

fun localImageUrl(value: JsonElement?, apiBaseUrl: HttpUrl, preferOriginal: Boolean = false): String? = when (value) {
    is JsonPrimitive -> value.takeIf(JsonPrimitive::isString)?.contentOrNull?.let { localImageUrl(it, apiBaseUrl) }
    is JsonObject -> (if (preferOriginal) listOf("original", "thumbnail") else listOf("thumbnail", "original"))
        .firstNotNullOfOrNull { key -> localImageUrl(value[key], apiBaseUrl) }
    else -> null
}

fun localImageUrl(value: String?, apiBaseUrl: HttpUrl): String? {
    // An absolute https URL may arrive with a stray leading slash.
    val path = value?.let { if (it.startsWith("/https://")) it.drop(1) else it }
        ?.takeIf { it.isNotBlank() && it.length <= 4096 && !it.startsWith("//") }
        ?: return null
    val url = when {
        path.startsWith("/storage/") -> apiBaseUrl.resolve(path.removePrefix("/"))
        path.startsWith("/") || path.startsWith("https://") -> apiBaseUrl.resolve(path)
        else -> null
    }?.takeIf(HttpUrl::isHttps)
    return url?.toString()
}

fun JsonElement?.localImageUrl(apiBaseUrl: HttpUrl): String? = localImageUrl(this, apiBaseUrl)

@JvmName("localImageUrlOf")
fun String?.localImageUrl(apiBaseUrl: HttpUrl): String? = localImageUrl(this, apiBaseUrl)
