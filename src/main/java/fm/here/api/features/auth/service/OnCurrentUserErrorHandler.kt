/*
 * Turns an upstream error into a failed Result emitted downstream, so the error arrives as a
 * value.
 */
package fm.here.api.features.auth.service

import fm.here.api.features.auth.data.User
import kotlinx.coroutines.flow.FlowCollector

private class OnCurrentUserErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<Result<User?>>, error: Throwable): Unit =
        collector.emit(Result.failure(error))
}
