package fm.here.core.features.profile

import fm.here.core.features.profile.data.Username
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [Username.Checking] item of the upstream flow to its value.
 */
class UsernameCheckingValueFlow(private val upstream: Flow<Username>) : Flow<String> {
 
    override suspend fun collect(collector: FlowCollector<String>) {
        // Any item that is not Username.Checking throws ClassCastException and ends the
        // collection.
        upstream.collect { username ->
            // The upstream only carries Username.Checking items.
            collector.emit((username as Username.Checking).value)
        }
    }
}
