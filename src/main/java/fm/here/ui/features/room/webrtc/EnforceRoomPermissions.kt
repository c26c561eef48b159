/*
 * Checks the current room once and asks the presenter to switch off any medium that is on but not
 * permitted.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.Room

import kotlinx.coroutines.CoroutineScope

// Turns the camera and microphone off when the room no longer allows members to use them.
internal suspend fun enforceRoomPermissions(
    roomDelegate: State<Room?>,
    isVideoOnDelegate: MutableState<Boolean>,
    scope: CoroutineScope,
    ownCameraElementDelegate: State<BoardElement.Camera?>,
    presenter: RoomWebRtcPresenter,
    isAudioOnDelegate: MutableState<Boolean>
) {

    // With no room loaded there are no permissions to enforce.
    val room = roomDelegate.value ?: return

    // Only acts when video is on, so a camera that is already off is not toggled again.
    if (isVideoOnDelegate.value && !room.membersCanUseCamera) {
        presenter.`presentToggleVideo`(
            scope,
            ownCameraElementDelegate,
            isVideoOnDelegate,
            shouldTurnVideoOn = false
        )
    }

    // Audio is checked separately from video, so a room forbidding both switches off each in turn.
    if (isAudioOnDelegate.value && !room.membersCanUseMicrophone) {

        presenter.`presentToggleAudio`(
            scope,
            ownCameraElementDelegate,
            isAudioOnDelegate,
            shouldTurnAudioOn = false
        )
    }
}
