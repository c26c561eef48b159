package fm.here.ui.features.welcome

import fm.here.webrtc.MediaPreview

/**
 * Every invocation forwards to switchCamera on the preview given at construction.
 */
private class SwitchCameraAction(private val preview: MediaPreview) : Function0<Unit> {
    override fun invoke() {
        preview.switchCamera()
    }
}
