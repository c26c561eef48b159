/*
 * Narrows a Username flow to its Checking items for each collector.
 */
package fm.here.core.features.profile

import fm.here.core.features.profile.data.Username
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only the [Username.Checking] items of the upstream flow.
 */
class UsernameCheckingFilterFlow(
    private val upstream: Flow<Username>
) : Flow<Username.Checking> {
    override suspend fun collect(collector: FlowCollector<Username.Checking>) {
        // Other Username subtypes are dropped, and each collect call starts a new upstream
        // collection.
        upstream.collect { username ->
            if (username is Username.Checking) {
                collector.emit(username)
            }
        }
    }
}
