/*
 * Forwards the non-null result of each ResultWithError to the wrapped UserProfile collector and
 * silently drops emissions that have no result.
 */
package fm.here.ui.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.FlowCollector

class MapNotNullCollector(
    private val collector: FlowCollector<UserProfile>
) : FlowCollector<ResultWithError<UserProfile, *>> {

    override suspend fun emit(value: ResultWithError<UserProfile, *>) {
        value.result?.let {
            collector.emit(it)
        }
    }
}
