/*
 * Opens a new room waitlist sheet through the presenter's navigator for every Unit signal it
 * collects.
 */
package fm.here.ui.features.room

import fm.here.ui.features.room.waitlist.RoomWaitlistSheet
import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistSheetCollector(
    private val presenter: RoomPresenter,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        presenter.navigator.goTo(RoomWaitlistSheet())
    }
}
