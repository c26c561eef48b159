/*
 * Exercises localImageUrl, which turns a stored image path or a JSON image object into an absolute
 * https URL built on the API base URL, or null when the value can't be used.
 */
package fm.here.api

import fm.here.api.http.localImageUrl
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LocalImageUrlsTest {
    private val api = "https://service.example/api/".toHttpUrl()

    @Test
    fun pathsResolveAgainstTheApiOrItsOrigin() {
        assertEquals("https://cdn.example/a.jpg", localImageUrl("https://cdn.example/a.jpg", api))
        // An https URL behind a leading slash is still taken as that URL.
        assertEquals("https://cdn.example/a.jpg", localImageUrl("/https://cdn.example/a.jpg", api))
        // /storage paths resolve under the API path, while /images paths resolve from the origin
        // and drop /api.
        assertEquals("https://service.example/api/storage/users/u1/a.jpg", localImageUrl("/storage/users/u1/a.jpg", api))
        assertEquals("https://service.example/images/bg/3.jpg", localImageUrl("/images/bg/3.jpg", api))
    }

    @Test
    fun insecureForeignOrEmptyValuesAreDropped() {
        // All are rejected: plain http, a scheme-relative host, a bare name, blank, empty, null,
        // and a path of 4097 characters.
        listOf("http://cdn.example/a.jpg", "//evil.example/a.jpg", "a.jpg", " ", "", null, "/" + "x".repeat(4096))
            .forEach { assertNull(it, localImageUrl(it, api)) }
    }

    @Test
    fun jsonImagesPreferThumbnailUnlessOriginalIsAsked() {
        val image = buildJsonObject {
            put("original", "/storage/o.jpg")
            put("thumbnail", "/storage/t.jpg")
        }
        // The thumbnail wins by default. The original is used when asked for or when it is the
        // only field. A JSON value that is not an object yields null.
        assertEquals("https://service.example/api/storage/t.jpg", localImageUrl(image, api))
        assertEquals("https://service.example/api/storage/o.jpg", localImageUrl(image, api, preferOriginal = true))
        assertEquals("https://service.example/api/storage/o.jpg", localImageUrl(buildJsonObject { put("original", "/storage/o.jpg") }, api))
        assertNull(localImageUrl(JsonPrimitive(42), api))
    }
}
