/*
 * Wraps a waitlist result flow so that collecting it yields membership Booleans for the
 * presenter's profile user.
 */
package fm.here.ui.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.WaitlistUser

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistMembershipFlow(
    private val source: Flow<ResultWithError<List<WaitlistUser>, *>>,
    private val presenter: ProfilePresenter
) : Flow<Boolean> {
    /**
     * Each collect starts a new collection of the source, with WaitlistMembershipCollector doing
     * the conversion.
     */
    override suspend fun collect(
        collector: FlowCollector<Boolean>
    ) = source.collect(WaitlistMembershipCollector(collector, presenter))
}
