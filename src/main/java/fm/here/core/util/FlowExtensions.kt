/*
 * Caches one StateFlow per id in the map, so callers that pass the same id share one collection of
 * source. On the first call for an id, the flow is seeded with ResultWithError(null). Two
 * coroutines under a child job then collect source into it and watch its subscriber count.
 */
package fm.here.core.util

import fm.here.base.data.ResultWithError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

fun <ID : Any, T : Any, E : Any> MutableMap<ID, StateFlow<ResultWithError<T, E>>>.getStateFlow(
    coroutineScope: CoroutineScope,
    id: ID,
    idleMillis: Long,
    source: () -> Flow<ResultWithError<T, E>>
): StateFlow<ResultWithError<T, E>> {
    return this[id] ?: MutableStateFlow(ResultWithError<T, E>(null)).also { flow ->
        val parentJob = Job(coroutineScope.coroutineContext[Job])
        val context = coroutineScope.coroutineContext + parentJob

        var waitingJob: Job? = null

        // Drop the cached flow and stop its jobs once it has had no subscribers for idleMillis
        coroutineScope.launch(context) {
            flow.subscriptionCount.collect { subCount ->
                if (subCount == 0) {
                    // The count starts at 0, so a new flow that nobody subscribes to is also
                    // dropped after idleMillis.
                    waitingJob = launch(context) {
                        delay(idleMillis)
                        this@getStateFlow.remove(id)
                        parentJob.cancel()
                    }
                } else {
                    waitingJob?.cancel()
                    waitingJob = null
                }
            }
        }

        coroutineScope.launch(context) {
            // Every value from source is emitted into the cached flow until parentJob is
            // cancelled.
            source().collect(flow)
        }

        this[id] = flow
    }
}
