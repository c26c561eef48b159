/*
 * Runs a suspending Retrofit call and wraps its outcome in a Result, retrying with a growing delay
 * on server errors and network failures. Retry-eligible errors are swallowed on every attempt but
 * the last, whose error escapes to the outer handler. A failed HttpException is then turned into
 * an ApiException carrying the "error" field of the JSON error body.
 */
package fm.here.api.util

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException
import retrofit2.Response

private const val MAX_ATTEMPTS = 3
private const val MIN_DELAY_MILLIS = 5_000L

suspend fun <T> runRetrofitCatching(
    enableRetries: Boolean = true,
    retrofitCall: suspend () -> T
): Result<T> {
    // Timeouts become failures, any other cancellation is propagated
    val result: Result<T> = try {
        Result.success(run {
            val maxAttempts: Int = when (enableRetries) {
                true -> MAX_ATTEMPTS
                else -> 1
            }

            // With retries the waits are 5000 ms after the first failure and 10000 ms after the
            // second; without them repeat(0) runs nothing.
            repeat(maxAttempts - 1) { index ->
                try {
                    return@run retrofitCall()
                } catch (httpException: HttpException) {
                    if (httpException.code() >= 500) {
                        // Server error. Perhaps retrying could solve this problem
                        delay(MIN_DELAY_MILLIS.times(index + 1))
                    } else {
                        // Http exception is not a 5xx error, no retries
                        throw httpException
                    }
                } catch (ioException: IOException) {
                    // network error, perhaps retrying could solve this problem
                    delay(MIN_DELAY_MILLIS.times(index + 1))
                }
            }
            // This attempt has no retry handling, so any error it throws becomes the failure.
            retrofitCall()
        })
    } catch (timeoutException: TimeoutCancellationException) {
        Result.failure(timeoutException)
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }

    // onFailure is inline, so this return leaves the whole function with the mapped failure, while
    // a success passes through unchanged.
    return result.onFailure {
        val throwable = if (it is HttpException) {
            ApiException(
                apiError = it.response()?.error() ?: "failed",
                message = "HTTP ${it.response()?.code()}",
                cause = it,
            )
        } else {
            it
        }
        return Result.failure(throwable)
    }
}

private val json = Json { isLenient = true; ignoreUnknownKeys = true }

private fun Response<*>.error(): String? = errorBody()?.string()?.toJsonObjectOrNull()?.getError()

/**
 * Text that fails to parse, or JSON that is not an object, gives null instead of throwing.
 */
private fun String.toJsonObjectOrNull() = runCatching { json.parseToJsonElement(this) as? JsonObject }.getOrNull()

private fun JsonObject.getError() = get("error")?.jsonPrimitive?.content
