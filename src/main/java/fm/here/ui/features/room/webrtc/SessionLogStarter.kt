/*
 * Starts session logging for one activity id through the presenter's session log manager, tagged
 * with the current user's token.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.data.ActivityId

internal class SessionLogStarter(
    private val presenter: RoomWebRtcPresenter,
) {
    suspend fun startSessionLogging(activityId: ActivityId) {
        presenter.sessionLogManager.startSessionLogging(
            activityId = activityId,
            userId = presenter.userId.token
        )
    }
}
