/*
 * Runs each profile operation over a freshly opened authenticated connection and reports the
 * outcome as a Result instead of throwing. Every public method passes a lambda to execute, which
 * opens the connection, checks its uid, builds a LocalProfileClient and runs the lambda.
 * Operations that change the profile then read it again, so callers receive the stored state.
 */
package fm.here.api.features.profile.service

import fm.here.api.features.profile.data.Mood
import fm.here.api.features.profile.data.ProfileThemeOption
import fm.here.api.http.LocalAuthenticatedTransport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope

internal class LocalProfileServiceImpl(
    private val transport: LocalAuthenticatedTransport,
) : LocalProfileService {
    override suspend fun read(): Result<LocalProfile> = execute { it.read() }

    override suspend fun readUser(userId: String): Result<LocalProfile> = execute {
        it.read(userId)
    }

    override suspend fun update(
        displayName: String?,
        bio: String?,
    ): Result<LocalProfile> = execute {
        it.update(displayName, bio)
        // The re-read makes the returned profile reflect what the server stored after the update,
        // not just the values sent.
        it.read()
    }

    override suspend fun uploadAvatar(jpeg: ByteArray): Result<LocalProfile> = execute {
        it.uploadAvatar(jpeg)
        it.read()
    }

    override suspend fun updateMood(mood: Mood?): Result<LocalProfile> = execute {
        it.updateMood(mood)
        it.read()
    }

    override suspend fun themes(): Result<List<ProfileThemeOption>> = execute { it.themes() }

    override suspend fun checkUsername(username: String): Result<String?> = execute {
        it.checkUsername(username)
    }

    override suspend fun checkUsernameValidation(
        username: String,
    ): Result<LocalUsernameValidation> = execute {
        it.checkUsernameValidation(username)
    }

    override suspend fun updateUsername(username: String): Result<LocalProfile> = execute {
        it.updateUsername(username)
        it.read()
    }

    override suspend fun updateTheme(option: ProfileThemeOption): Result<LocalProfile> =
        execute { client ->
            val current = client.read()
            // The current profile is read first so its existing primary font, or null when it has
            // no theme, is sent along with the new option.
            client.updateTheme(option, current.theme?.primaryFont)
            client.read()
        }

    private suspend fun <T> execute(
        action: suspend (LocalProfileClient) -> T,
    ): Result<T> {
        return try {
            // coroutineScope supplies the scope the connection is opened in, and use closes the
            // connection whether the action succeeds or throws.
            coroutineScope {
                val value = transport.open(this).use { connection ->
                    // The uid is placed into request paths, so only plain identifiers are accepted.
                    if (!Regex("[A-Za-z0-9_-]{1,128}").matches(connection.uid)) {
                        // A uid such as user_42 passes, while a/b or any uid longer than 128
                        // characters fails here before any request is made.
                        throw LocalProfileProtocolException()
                    }
                    val api = connection.retrofit.create(LocalProfileEditApi::class.java)
                    val client = LocalProfileClient(
                        api,
                        connection.uid,
                        connection.retrofit.baseUrl(),
                    )
                    val payload = action(client)
                    // The payload is returned only if this check completes without throwing after
                    // the action has finished.
                    connection.requireActive()
                    payload
                }
                Result.success(value)
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it propagates as cancellation rather than becoming a
            // failed Result. This catch must come before the Exception catch, because
            // CancellationException is itself an Exception.
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }
    }
}
