/*
 * Exposes a nullable user flow as a User flow: each collect goes through a fresh
 * AnalyticsImplNotNullCollector that drops nulls.
 */
package fm.here.analytics

import fm.here.core.features.auth.data.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AnalyticsImplNotNullFlow(private val upstream: Flow<User?>) : Flow<User> {
    override suspend fun collect(collector: FlowCollector<User>) {
        upstream.collect(AnalyticsImplNotNullCollector(collector))
    }
}
