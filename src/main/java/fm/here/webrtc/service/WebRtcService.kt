/*
 * Android service that keeps a call running in the foreground. It shows a notification and
 * declares foreground service types that match the media currently in use. When started, it goes
 * to the foreground with only the phone-call type. A bound client then changes the notification
 * and types through updateServiceFlags, which it reaches through the binder. The binder is given a
 * reference to the service on bind, and that reference is dropped on unbind. Configuration changes
 * are passed on to the binder's orientation callback.
 */
package fm.here.webrtc.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import fm.here.base.koin.getRootScope
import fm.here.webrtc.notification.NotificationManager
import timber.log.Timber

class WebRtcService : Service() {

    /**
     * Resolved from the root Koin scope on first use.
     */
    private val notificationManager: NotificationManager by getRootScope().inject()
    private val webRtcServiceBinder: WebRtcServiceBinder by lazy { WebRtcServiceBinder() }

    override fun onBind(intent: Intent?): IBinder {
        // Binding gives the binder a reference to this service, so its calls can reach
        // updateServiceFlags.
        webRtcServiceBinder.bindService(this)
        return webRtcServiceBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        webRtcServiceBinder.unbindService()
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val serviceFlags = getServiceFlags(
            isScreenshare = false,
            isMicrophoneEnabled = false,
            isCameraEnabled = false
        )
        startForegroundService(notification = notificationManager.createInRoomNotification(), flags = serviceFlags)
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Does nothing unless a client has installed a callback; unbinding clears it.
        webRtcServiceBinder.onOrientationChange?.invoke(newConfig.orientation)
    }

    fun updateServiceFlags(
        isScreenshareEnabled: Boolean,
        isMicrophoneEnabled: Boolean,
        isCameraEnabled: Boolean
    ) {
        // Screen sharing gets its own notification; every other combination uses the in-room one.
        val notification = when {
            isScreenshareEnabled -> notificationManager.createScreenshareNotification()
            else -> notificationManager.createInRoomNotification()
        }
        val flags = getServiceFlags(isScreenshareEnabled, isMicrophoneEnabled, isCameraEnabled)
        // Each call reuses SERVICE_ID, so the new notification and types replace the current ones.
        startForegroundService(notification, flags)
    }

    private fun getServiceFlags(
        isScreenshare: Boolean,
        isMicrophoneEnabled: Boolean,
        isCameraEnabled: Boolean
    ): Int {
        // On API 30 with microphone and camera on and no screenshare, the result is PHONE_CALL or
        // MICROPHONE or CAMERA. Below API 29 it is always 0.
        var flags = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
            else -> 0
        }
        if (isScreenshare && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            flags = flags or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        }
        // The microphone and camera types are only added from API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isMicrophoneEnabled) {
                flags = flags or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            }
            if (isCameraEnabled) {
                flags = flags or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
            }
        }
        return flags
    }

    private fun startForegroundService(notification: Notification, flags: Int) {
        // Failures such as a type the app is not allowed to use are logged and swallowed, so the
        // service keeps running without foreground status.
        try {
            ServiceCompat.startForeground(this, SERVICE_ID, notification, flags)
        } catch (exception: Exception) {
            log.w(exception)
            log.e("Failed to start foreground service")
        }
    }

    private companion object {
        @Deprecated("This will be moved to the binder")
        const val SERVICE_ID = 1001

        val log: Timber.Tree
            get() = Timber.tag("WebRtcService")
    }
}
