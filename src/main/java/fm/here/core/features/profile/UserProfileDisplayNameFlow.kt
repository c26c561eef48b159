/*
 * Presents a flow of profile results as a flow of display names, with
 * UserProfileDisplayNameCollector doing the filtering.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserProfileDisplayNameFlow(
    private val source: Flow<ResultWithError<UserProfile, *>>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a new collection of the source, and items without a name are
        // skipped.
        source.collect(
            UserProfileDisplayNameCollector<ResultWithError<UserProfile, *>>(
                collector
            )
        )
    }
}
