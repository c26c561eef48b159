/*
 * Registers a callback that runs when the scope's Job completes, and throws if the context has no
 * Job.
 */
package fm.here.base.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

fun CoroutineScope.onCompletion(handler: () -> Unit) {
    coroutineContext[Job]!!.invokeOnCompletion { handler() }
}
