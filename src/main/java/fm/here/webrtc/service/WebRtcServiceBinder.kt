/*
 * Links a bound client to the running WebRtcService. Calls made while no service is attached do
 * nothing.
 */
package fm.here.webrtc.service

import android.os.Binder

public class WebRtcServiceBinder : Binder() {

    private var webRtcService: WebRtcService? = null

    public var onOrientationChange: ((Int) -> Unit)? = null

    public fun bindService(webRtcService: WebRtcService) {
        this.webRtcService = webRtcService
    }

    public fun unbindService() {
        // Also drops the orientation callback, so a later bind starts without one.
        webRtcService = null
        onOrientationChange = null
    }

    public fun updateServiceFlags(
        isScreenshareEnabled: Boolean,
        isMicrophoneEnabled: Boolean,
        isCameraEnabled: Boolean
    ) {
        webRtcService?.updateServiceFlags(isScreenshareEnabled, isMicrophoneEnabled, isCameraEnabled)
    }
}
