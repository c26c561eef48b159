/*
 * Registers every NotificationChannels entry with the system when an instance is constructed, then
 * builds low-priority notifications on the WEBRTC channel for the in-room and screen-share states.
 * The instance must exist before these notifications are posted, because Android O and later do
 * not show a notification whose channel was never created.
 */
package fm.here.webrtc.notification

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import fm.here.webrtc.R

class NotificationManager(
	val androidNotificationManager: android.app.NotificationManager,
	val context: Context,
) {
	init {
		// Notification channels exist only from API 26 (O). Older versions have no channel to
		// create.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channels = NotificationChannels.entries.map { channel ->
				NotificationChannel(
					channel.id,
					context.resources.getString(channel.nameResId),
					channel.importance
				)
			}
			// Re-creating a channel that already exists is harmless. The system keeps the user's
			// importance setting and updates only the name.
			androidNotificationManager.createNotificationChannels(channels)
		}
	}

	/**
	 * FOREGROUND_SERVICE_IMMEDIATE tells the system to show the notification as soon as a
	 * foreground service starts, without deferring it.
	 */
	fun createInRoomNotification(): Notification {
		return NotificationCompat.Builder(context, NotificationChannels.WEBRTC.id)
			.setSmallIcon(IconCompat.createWithResource(context, R.drawable.ic_notification))
			.setColor(context.getColor(R.color.notification))
			.setContentText(context.getString(R.string.notification_title_inroom))
			.setPriority(NotificationCompat.PRIORITY_LOW)
			.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
			.build()
	}
	/**
	 * Matches the in-room builder except for the content text.
	 */
	fun createScreenshareNotification(): Notification {
		return NotificationCompat.Builder(context, NotificationChannels.WEBRTC.id)
			.setSmallIcon(IconCompat.createWithResource(context, R.drawable.ic_notification))
			.setColor(context.getColor(R.color.notification))
			.setContentText(context.getString(R.string.notification_title_screenshare))
			.setPriority(NotificationCompat.PRIORITY_LOW)
			.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
			.build()
	}
}
