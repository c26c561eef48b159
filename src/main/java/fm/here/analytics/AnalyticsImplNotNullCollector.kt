/*
 * Lets AnalyticsImplNotNullFlow turn a nullable user stream into a non-null one, so a null
 * emission produces nothing downstream.
 */
package fm.here.analytics

import fm.here.core.features.auth.data.User
import kotlinx.coroutines.flow.FlowCollector

// Forwards only non-null users downstream
class AnalyticsImplNotNullCollector(private val unsafeFlow: FlowCollector<User>) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        if (value != null) {
            unsafeFlow.emit(value)
        }
    }
}
