/*
 * Reads and edits one user's profile through `LocalProfileEditApi`, checking inputs before each
 * request and checking replies after. `read` fetches the profile document and decodes it, then
 * resolves image paths against `apiBaseUrl`. For the client's own user with no native home image,
 * it falls back to a linked board's background. Every write sends `api.update` for `uid` with a
 * patch holding only the changed fields, and a false `success` flag becomes a protocol error.
 * `bodyOrThrow` turns a non-2xx reply into `LocalProfileHttpException` carrying the status code,
 * and turns an empty body into `LocalProfileProtocolException`.
 */
package fm.here.api.features.profile.service

import fm.here.api.data.Brush
import fm.here.api.data.Color
import fm.here.api.data.parse
import fm.here.api.features.profile.data.Mood
import fm.here.api.features.profile.data.ProfileTheme
import fm.here.api.features.profile.data.ProfileThemeOption
import fm.here.api.http.localImageUrl
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Each instance is bound to one `uid`: every write targets it, while `read` can also fetch other
 * profiles.
 */
class LocalProfileClient internal constructor(
    private val api: LocalProfileEditApi,
    private val uid: String,
    private val apiBaseUrl: HttpUrl,
) {
    /**
     * Extra server fields are skipped, but malformed or non-strict JSON is still rejected.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = false
    }

    suspend fun read(userId: String = uid): LocalProfile {
        // The id is limited to 1–128 letters, digits, `_` or `-`, so it cannot add extra segments
        // to the `userProfiles/` document path.
        require(userId.matches(Regex("[A-Za-z0-9_-]{1,128}"))) { "Invalid profile ID" }
        val document = bodyOrThrow(api.read(LocalProfileRequest("userProfiles/$userId")))
        // The server must echo the requested id. A document that does not exist is reported as 404
        // even though the HTTP call itself succeeded.
        if (document.id != userId) throw LocalProfileProtocolException()
        if (!document.exists) throw LocalProfileHttpException(404)
        val data = document.data ?: throw LocalProfileProtocolException()
        // Either kind of decoding failure is reported as a protocol error, never as a partial
        // profile.
        val profile = try {
            json.decodeFromJsonElement<LocalEditableProfile>(data)
        } catch (_: SerializationException) {
            throw LocalProfileProtocolException()
        } catch (_: IllegalArgumentException) {
            throw LocalProfileProtocolException()
        }
        val avatar = localImageUrl(profile.avatar, apiBaseUrl)
        val nativeBackground = localImageUrl(profile.backgroundPhoto, apiBaseUrl, true)
        val nativeHome = localImageUrl(profile.lobbyBackgroundImage, apiBaseUrl, true)
        // The board request is made only for the client's own profile when no native home image
        // resolves, so reading another user's profile never triggers it.
        val websiteHome = if (userId == uid && nativeHome == null) {
            readWebsiteHome(profile.osPageId)
        } else {
            null
        }
        // A native home image wins over the board image, and the color comes only from the board.
        // Mood or theme that fails to decode becomes null instead of failing the read, and a blank
        // mood text is dropped.
        return LocalProfile(
            displayName = profile.displayName,
            username = profile.username,
            bio = profile.bio,
            avatarUrl = avatar,
            pronouns = profile.pronouns,
            mood = decodeOrNull<Mood>(profile.mood)?.takeIf { it.text.isNotBlank() },
            theme = decodeOrNull<ProfileTheme>(profile.profileTheme),
            backgroundUrl = nativeBackground,
            lobbyBackgroundUrl = nativeHome ?: websiteHome?.first,
            lobbyBackgroundColor = websiteHome?.second,
        )
    }

    private suspend fun readWebsiteHome(boardId: String?): Pair<String?, Color?>? {
        if (boardId == null || !boardId.matches(Regex("[A-Za-z0-9_-]{1,128}"))) return null
        return try {
            val board = bodyOrThrow(api.read(LocalProfileRequest("boards/$boardId")))
            val data = board.data
            // The board counts only if it exists, echoes the id, has data, was created by `uid`
            // and has type "os"; otherwise there is no fallback.
            if (!board.exists ||
                board.id != boardId ||
                data == null ||
                (data["creator"] as? JsonPrimitive)?.contentOrNull != uid ||
                (data["type"] as? JsonPrimitive)?.contentOrNull != "os"
            ) return null
            val background = (data["background"] as? JsonPrimitive)?.contentOrNull
            // Numeric backgrounds are presets bundled under /images/bg.
            val normalizedBackground = background
                ?.takeIf { it.matches(Regex("(?:0|[1-9][0-9]{0,3})")) }
                ?.let { "/images/bg/$it.jpg" } ?: background
            // The default desktop background is discarded, so it yields no image rather than a
            // URL.
            val image = localImageUrl(normalizedBackground, apiBaseUrl)
                ?.takeUnless { it.contains("/lobby/os-desktop/default-background") }
            // A color string that does not parse gives a null color instead of an error.
            val color = (data["backgroundColor"] as? JsonPrimitive)?.contentOrNull?.let {
                runCatching { Color.parse(it) }.getOrNull()
            }
            image to color
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Both a missing element and JSON null give null, as does any decoding failure. `reified` lets
     * the target type be chosen at each call site.
     */
    private inline fun <reified T> decodeOrNull(element: JsonElement?): T? {
        if (element == null || element is JsonNull) return null
        return try {
            json.decodeFromJsonElement<T>(element)
        } catch (_: SerializationException) {
            null
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * A null argument leaves that field unchanged, and at least one field is required. After
     * trimming, the name must be non-empty, while an empty bio is accepted.
     */
    suspend fun update(displayName: String?, bio: String?) {
        val name = displayName?.trim()
        val about = bio?.trim()
        require(name != null || about != null) { "Nothing to update" }
        require(name == null || (name.isNotEmpty() && name.length <= LocalProfileService.MAX_DISPLAY_NAME_LENGTH)) { "Invalid display name" }
        require(about == null || about.length <= LocalProfileService.MAX_BIO_LENGTH) { "Invalid bio" }
        val response = bodyOrThrow(
            api.update(uid, LocalProfilePatchRequest(LocalProfilePatch(displayName = name, bio = about)))
        )
        if (!response.success) throw LocalProfileProtocolException()
    }

    suspend fun updateMood(mood: Mood?) {
        // A null mood sends an explicit JSON null in the patch. A non-null mood needs trimmed text
        // within the limit plus a primary foreground, primary background and primary font, and the
        // trimmed copy is what gets sent.
        val value = if (mood == null) {
            JsonNull
        } else {
            val text = mood.text.trim()
            require(text.isNotEmpty() && text.length <= LocalProfileService.MAX_MOOD_LENGTH) { "Invalid mood" }
            val theme = mood.theme?.colors
            require(theme?.primaryForeground != null && theme.primaryBackground != null && mood.theme?.primaryFont != null) {
                "Incomplete mood theme"
            }
            json.encodeToJsonElement<Mood>(mood.copy(text = text))
        }
        val response = bodyOrThrow(
            api.update(uid, LocalProfilePatchRequest(LocalProfilePatch(mood = value)))
        )
        if (!response.success) throw LocalProfileProtocolException()
    }

    /**
     * Returns null when the username is accepted, otherwise the server's message.
     */
    suspend fun checkUsername(username: String): String? =
        checkUsernameValidation(username).message

    suspend fun checkUsernameValidation(username: String): LocalUsernameValidation {
        val normalized = normalizeUsername(username)
        val response = api.checkUsername(LocalUsernameRequest(normalized))
        if (response.isSuccessful) return LocalUsernameValidation(message = null)
        // The error body is read once and closed by `use`. A body that is not valid JSON gives
        // null, and the status code decides the outcome.
        val body = response.errorBody()?.use { errorBody ->
            try {
                json.decodeFromString<LocalUsernameResponse>(errorBody.string())
            } catch (_: SerializationException) {
                null
            }
        }
        // Only a 400 reply with a decodable body becomes a validation result, with its message cut
        // to 200 characters or left empty. Every other failure throws with the status code.
        if (response.code() == 400 && body != null) {
            return LocalUsernameValidation(
                body.error?.take(200).orEmpty(),
                body.validationFailure(),
            )
        }
        throw LocalProfileHttpException(response.code())
    }

    suspend fun updateUsername(username: String) {
        val normalized = normalizeUsername(username)
        val response = bodyOrThrow(api.update(uid, LocalProfilePatchRequest(LocalProfilePatch(username = normalized))))
        if (!response.success) throw LocalProfileProtocolException()
    }

    private fun normalizeUsername(username: String): String {
        // `Locale.ROOT` keeps lowercasing independent of the device language. For example, "
        // Foo_Bar " becomes "foo_bar", which then passes the length and character checks.
        val normalized = username.trim().lowercase(Locale.ROOT)
        require(normalized.length in LocalProfileService.MIN_USERNAME_LENGTH..LocalProfileService.MAX_USERNAME_LENGTH && normalized.matches(Regex("[a-z0-9_-]+"))) { "Invalid username" }
        return normalized
    }

    suspend fun themes(): List<ProfileThemeOption> {
        val response = bodyOrThrow(api.themes())
        if (!response.success) throw LocalProfileProtocolException()
        // Themes that fail to decode or lack colors are silently left out of the list.
        return response.themes.mapNotNull { decodeOrNull<ProfileThemeOption>(it) }
            .filter { isComplete(it.colors) }
    }

    suspend fun updateTheme(option: ProfileThemeOption, primaryFont: String?) {
        require(option.id.isNotBlank() && isComplete(option.colors)) { "Incomplete theme" }
        val theme = ProfileTheme(id = option.id, colors = option.colors, primaryFont = primaryFont)
        val response = bodyOrThrow(
            api.update(
                uid,
                LocalProfilePatchRequest(
                    LocalProfilePatch(
                        profileTheme = json.encodeToJsonElement<ProfileTheme>(theme),
                    ),
                ),
            ),
        )
        if (!response.success) throw LocalProfileProtocolException()
    }

    /**
     * All four colors must be present, and the primary background must not be `Brush.Invalid`.
     */
    private fun isComplete(colors: ProfileTheme.Colors): Boolean =
        colors.primaryForeground != null &&
            colors.secondaryForeground != null &&
            colors.secondaryBackground != null &&
            colors.primaryBackground != null &&
            colors.primaryBackground !is Brush.Invalid

    /**
     * Requiring at least 4 bytes also guarantees that indices 0 and 1 exist before the marker
     * check.
     */
    suspend fun uploadAvatar(jpeg: ByteArray) {
        // JPEG data starts with the FF D8 marker.
        require(
            jpeg.size in 4..LocalProfileService.MAX_AVATAR_BYTES &&
                jpeg[0] == 0xFF.toByte() &&
                jpeg[1] == 0xD8.toByte()
        ) {
            "Invalid avatar image"
        }
        val uploaded = bodyOrThrow(
            api.uploadAvatar(jpeg.toRequestBody("image/jpeg".toMediaType()))
        )
        // The returned URL is accepted only if it is at most 4096 characters, resolves against the
        // base URL, and its path before any query ends with this user's avatar path. For example,
        // ".../storage/users/abc/avatars/mobile.jpg?v=2" passes when `uid` is "abc".
        if (
            !uploaded.success ||
            uploaded.url.length > 4096 ||
            resolveImageUrl(uploaded.url) == null ||
            !uploaded.url.substringBefore('?')
                .endsWith("/storage/users/$uid/avatars/mobile.jpg")
        ) {
            throw LocalProfileProtocolException()
        }
        // The upload only stores the file; the profile points to it once this patch succeeds.
        val response = bodyOrThrow(
            api.update(
                uid,
                LocalProfilePatchRequest(
                    LocalProfilePatch(
                        avatar = LocalProfileImage(uploaded.url, uploaded.url, false),
                    ),
                ),
            ),
        )
        if (!response.success) throw LocalProfileProtocolException()
    }

    private fun resolveImageUrl(url: String): String? =
        localImageUrl(url, apiBaseUrl)

    private fun <T> bodyOrThrow(response: Response<T>): T {
        if (!response.isSuccessful) {
            // The unread error body is closed before throwing so the HTTP connection is released.
            response.errorBody()?.close()
            throw LocalProfileHttpException(response.code())
        }
        return response.body() ?: throw LocalProfileProtocolException()
    }
}
