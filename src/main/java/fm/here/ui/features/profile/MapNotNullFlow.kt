/*
 * Turns a flow of profile ResultWithError values into a plain UserProfile flow by collecting the
 * upstream through MapNotNullCollector.
 */
package fm.here.ui.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapNotNullFlow(
    private val flow: Flow<ResultWithError<UserProfile, *>>
) : Flow<UserProfile> {

    override suspend fun collect(collector: FlowCollector<UserProfile>) {
        flow.collect(MapNotNullCollector(collector))
    }
}
