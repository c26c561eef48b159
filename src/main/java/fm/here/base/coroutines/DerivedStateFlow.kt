/*
 * Adapts a getter and a flow into a StateFlow. Reads of value call the getter directly. Each
 * collect call gets its own deduplicated stateIn copy of the flow, which lives only as long as
 * that collection.
 */
package fm.here.base.coroutines

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn

/**
 * value comes from getter on every read, not from derivedFlow, so the two must agree.
 */
class DerivedStateFlow<T>(private val getter: () -> T, private val derivedFlow: Flow<T>) : StateFlow<T> {

    override val replayCache get() = listOf(value)

    override val value: T
        get() = getter()

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        // coroutineScope makes the stateIn sharing coroutine a child of this call, so it is
        // cancelled together with the collector; stateIn suspends here until derivedFlow emits its
        // first value.
        coroutineScope flow@{
            derivedFlow.distinctUntilChanged()
                .stateIn(this@flow)
                .collect(collector)
        }
    }
}
