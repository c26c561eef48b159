/*
 * Returns the activity id of the own camera element held in state on each call, or null when there
 * is none.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.State
import fm.here.core.data.ActivityId
import fm.here.core.features.board.data.BoardElement

internal class OwnCameraActivityIdProvider(
    private val ownCameraElement: State<BoardElement.Camera?>
) : () -> ActivityId? {
    override fun invoke(): ActivityId? {
        return ownCameraElement.value?.activityId
    }
}
