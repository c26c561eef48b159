/*
 * Adapters that turn flows and suspending Result calls into Compose State, either remembered in
 * the composition or retained through Circuit's produceRetainedState.
 */
package fm.here.uicore.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.slack.circuit.retained.produceRetainedState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

@Composable fun <T> rememberStateFlowAsState(
    key: Any? = null,
    factory: () -> StateFlow<T>,
): State<T> {
    // The factory runs again only when the key changes, so recompositions keep collecting the same
    // flow instance.
    val flow = remember(key) { factory() }
    return flow.collectAsState()
}


@Composable
fun <T> retainedFlowState(initialState: T, factory: () -> Flow<T>): State<T> {
    // The state holds initialState until the flow's first emission.
    return produceRetainedState(initialState) {
        factory().collect { value = it }
    }
}

@Composable
fun <T> (suspend () -> Result<T>).asRetainedState(
    enable: Boolean = true,
    onFailure: (Throwable) -> Unit = {},
): State<T?> {
    // The state starts as null. Because enable is a key, toggling it restarts the producer.
    return produceRetainedState(null, enable) {
        if (enable) {
            val value = this@asRetainedState()
            value.exceptionOrNull()?.let { onFailure(it) }
            // On failure, onFailure runs first and then the state becomes null.
            this.value = value.getOrNull()
        } else {
            // Disabling the producer clears any earlier result back to null.
            this.value = null
        }
    }
}
