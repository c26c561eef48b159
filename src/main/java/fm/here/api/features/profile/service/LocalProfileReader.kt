/*
 * Fetches one stored user profile by ID through LocalProfileApi and returns it as a Result. Inputs
 * are checked first, then the request path is built and the response is checked in order: HTTP
 * status, then body, then echoed ID, then existence, then the data payload. The data is decoded
 * into UserProfile. HTTP 401 and 403 become NoPermissionException, and malformed responses become
 * LocalProfileProtocolException. Every failure except cancellation is returned as Result.failure
 * instead of being thrown.
 */
package fm.here.api.features.profile.service

import fm.here.api.features.profile.data.UserProfile
import fm.here.api.features.profile.data.UserProfileException
import fm.here.base.data.UserId
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

class LocalProfileReader(
    private val api: LocalProfileApi,
) {
    /**
     * Extra keys in the stored data are skipped, and absent nullable fields decode as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    suspend fun fetch(
        userId: String,
        token: String,
    ): Result<UserProfile> = try {
        // A failed require throws IllegalArgumentException, which the final catch returns as a
        // failure. The pattern excludes "/", so the path stays "userProfiles/<id>" with the ID as
        // a single segment.
        require(USER_ID_PATTERN.matches(userId)) { "Invalid profile ID" }
        require(token.isNotBlank()) { "A session token is required" }

        val response = api.get(
            token = token,
            request = LocalProfileRequest(
                path = "$USER_PROFILE_COLLECTION$userId",
            ),
        )

        if (!response.isSuccessful) {
            response.errorBody()?.close()

            val error =
                LocalProfileHttpException(response.code())

            if (
                response.code() == HttpURLConnection.HTTP_UNAUTHORIZED ||
                response.code() == HttpURLConnection.HTTP_FORBIDDEN
            ) {
                throw UserProfileException.NoPermissionException(
                    userId = UserId(userId),
                    cause = error,
                )
            }

            throw error
        }

        val profile = response.body()
            ?: throw LocalProfileProtocolException()

        // A response for a different ID is rejected as a protocol error rather than shown as this
        // user.
        if (profile.id != userId) {
            throw LocalProfileProtocolException()
        }

        if (!profile.exists) {
            throw UserProfileException.DoesNotExistException(
                userId = UserId(userId),
            )
        }

        val data = profile.data
            ?: throw LocalProfileProtocolException()

        // copy replaces whatever ID was decoded with the requested one.
        Result.success(
            json
                .decodeFromJsonElement<UserProfile>(
                    json = data,
                )
                .copy(
                    id = UserId(userId),
                ),
        )
    } catch (exception: CancellationException) {
        // Rethrown so coroutine cancellation propagates. This clause must stay before the
        // Exception catch.
        throw exception
    } catch (exception: SerializationException) {
        Result.failure(
            LocalProfileProtocolException(),
        )
    } catch (exception: Exception) {
        Result.failure(exception)
    }

    private companion object {
        private const val USER_PROFILE_COLLECTION =
            "userProfiles/"

        private val USER_ID_PATTERN =
            Regex("[A-Za-z0-9_-]+")
    }
}
