/*
 * Forwards a camera-switch request to the call session it was given.
 */
package fm.here.ui.features.welcome

import fm.here.webrtc.CallSession

class CameraSwitcher(
    private val active: CallSession
) {
    suspend fun switch() {
        active.switchCamera()
    }
}
