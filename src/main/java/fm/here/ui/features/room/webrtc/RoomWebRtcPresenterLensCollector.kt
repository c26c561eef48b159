/*
 * Logs each lens value to analytics for the presenter's room: a lens records its name as selected,
 * and null records that lenses were removed.
 */
package fm.here.ui.features.room.webrtc

import fm.here.media.snap.data.Lens

import kotlinx.coroutines.flow.FlowCollector

internal class RoomWebRtcPresenterLensCollector(
    private val presenter: RoomWebRtcPresenter
) : FlowCollector<Lens?> {

    override suspend fun emit(value: Lens?) {

        value
            ?.let { presenter.analytics.roomLensSelected(it.name, presenter.arguments.roomId.token) }
            ?: presenter.analytics.roomLensesRemoved(roomId = presenter.arguments.roomId.token)
    }
}
