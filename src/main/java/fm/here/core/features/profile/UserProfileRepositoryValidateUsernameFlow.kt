/*
 * Wraps a string flow so collecting it yields one Username status per upstream string.
 */
package fm.here.core.features.profile

import fm.here.core.features.profile.data.Username
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserProfileRepositoryValidateUsernameFlow(
    private val upstream: Flow<String>,
    private val repository: UserProfileRepository
) : Flow<Username> {

    override suspend fun collect(collector: FlowCollector<Username>) {
        // Each string is validated before the upstream's emit returns, so results keep input
        // order.
        upstream.collect(
            UserProfileRepositoryValidateUsernameCollector(
                collector = collector,
                repository = repository
            )
        )
    }
}
