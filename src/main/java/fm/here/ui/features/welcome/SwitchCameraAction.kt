/*
 * Wraps camera switching as no-argument functions, one for a call controller and one for a media
 * preview.
 */
package fm.here.ui.features.welcome

import fm.here.webrtc.MediaPreview

private class SwitchCameraAction(val receiver: RevivedCallController) : () -> Unit {
    override fun invoke() = receiver.switchCamera()
}

private class PreviewSwitchCameraAction(private val preview: MediaPreview) : Function0<Unit> {
    override fun invoke() {
        preview.switchCamera()
    }
}
