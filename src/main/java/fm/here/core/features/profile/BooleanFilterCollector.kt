/*
 * Wraps another Boolean collector so that a stream of flags reaches it with every true value
 * dropped.
 */
package fm.here.core.features.profile

import kotlinx.coroutines.flow.FlowCollector

// Passes on only false values.
internal class BooleanFilterCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            // Suspends until the wrapped collector has handled the value.
            collector.emit(value)
        }
    }
}
