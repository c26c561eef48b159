package fm.here.webrtc.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import fm.here.webrtc.rtc.media.ScreenshareManager

/**
 * Starts and binds WebRtcService for a call, and keeps it informed of which media are in use. The
 * screenshare, microphone and camera states are cached here. Setters forward them at once when
 * bound; otherwise onServiceConnected applies them once the binder arrives. stopService undoes the
 * start and the bind.
 */
public class WebRtcServiceManager(
    private val context: Context,
    private val screenshareManager: ScreenshareManager
) {

    private var webRtcServiceBinder: WebRtcServiceBinder? = null
    private var serviceConnection: ServiceConnection? = null
    private var isScreenshareEnabled = false
    private var isMicrophoneEnabled = false
    private var isCameraEnabled = false

    public fun startService() {
        val webRtcServiceIntent = Intent(context, WebRtcService::class.java)
        // The service is started first, because the bind below passes flag 0 instead of
        // BIND_AUTO_CREATE and so will not create the service itself.
        context.startService(webRtcServiceIntent)
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                // The cast only holds when the service runs in this process and returns a
                // WebRtcServiceBinder.
                webRtcServiceBinder = service as WebRtcServiceBinder
                webRtcServiceBinder?.onOrientationChange = screenshareManager::screenOrientationChanged
                // If all three states are false, the flags set by onStartCommand already fit, so
                // nothing is pushed.
                if (isScreenshareEnabled || isMicrophoneEnabled || isCameraEnabled) {
                    webRtcServiceBinder?.updateServiceFlags(
                        isScreenshareEnabled = isScreenshareEnabled,
                        isMicrophoneEnabled = isMicrophoneEnabled,
                        isCameraEnabled = isCameraEnabled
                    )
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // serviceConnection is kept, so stopService still unbinds it.
                webRtcServiceBinder = null
            }
        }
        context.bindService(webRtcServiceIntent, checkNotNull(serviceConnection), 0)
    }

    public fun setScreenshareEnabled(isScreenshareEnabled: Boolean) {
        // Stored before forwarding, so a later connection replays the latest value.
        this.isScreenshareEnabled = isScreenshareEnabled
        webRtcServiceBinder?.updateServiceFlags(isScreenshareEnabled, isMicrophoneEnabled, isCameraEnabled)
    }

    public fun setMicrophoneEnabled(isMicrophoneEnabled: Boolean) {
        this.isMicrophoneEnabled = isMicrophoneEnabled
        webRtcServiceBinder?.updateServiceFlags(isScreenshareEnabled, isMicrophoneEnabled, isCameraEnabled)
    }

    public fun setCameraEnabled(isCameraEnabled: Boolean) {
        this.isCameraEnabled = isCameraEnabled
        webRtcServiceBinder?.updateServiceFlags(isScreenshareEnabled, isMicrophoneEnabled, isCameraEnabled)
    }

    public fun stopService() {
        // Unbinds before stopping, so the service can be destroyed once it is no longer bound.
        serviceConnection?.let { context.unbindService(it) }
        val webRtcServiceIntent = Intent(context, WebRtcService::class.java)
        context.stopService(webRtcServiceIntent)
        webRtcServiceBinder = null
        serviceConnection = null
    }
}
