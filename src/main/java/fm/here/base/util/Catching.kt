package fm.here.base.util

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.withTimeout

/** Like runCatching, but lets cancellation through; timeouts are still reported as failures. */
suspend inline fun <R> runSuspendCatching(block: () -> R): Result<R> = try {
    Result.success(block())
} catch (e: TimeoutCancellationException) {
    Result.failure(e)
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

/** As [runSuspendCatching], with [block] limited to [timeMillis]; running out of time gives [onTimeout]. */
suspend fun <R> runSuspendCatchingWithTimeout(onTimeout: Result<R>, timeMillis: Long, block: suspend () -> R): Result<R> = try {
    Result.success(withTimeout(timeMillis) { block() })
} catch (e: TimeoutCancellationException) {
    onTimeout
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

/** The flow [block] builds; a failure to build or collect it arrives as a last failed item instead of an exception. */
fun <T> runFlowCatching(block: () -> Flow<Result<T>>): Flow<Result<T>> =
    flow { emitAll(block()) }.catch { e ->
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        emit(Result.failure(e))
    }
