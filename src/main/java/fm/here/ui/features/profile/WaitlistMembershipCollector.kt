/*
 * Reduces each waitlist result to whether the profile's user is on that waitlist, emitting one
 * Boolean per upstream result.
 */
package fm.here.ui.features.profile

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.room.data.WaitlistUser

import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistMembershipCollector(
    private val collector: FlowCollector<Boolean>,
    private val presenter: ProfilePresenter
) : FlowCollector<ResultWithError<List<WaitlistUser>, *>> {
    /**
     * A missing list is treated as empty and yields false. Any entry whose userId matches yields
     * true, and the error part is never inspected.
     */
    override suspend fun emit(
        value: ResultWithError<List<WaitlistUser>, *>
    ) = collector.emit(value.result.orEmpty()
        .firstOrNull { presenter.profileUserId == it.userId }
        ?.let { true } ?: false)
}
