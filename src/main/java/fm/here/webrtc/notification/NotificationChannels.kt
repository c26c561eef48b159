/*
 * Each enum entry describes one notification channel by id, display-name resource and importance.
 */
package fm.here.webrtc.notification

import fm.here.webrtc.R

enum class NotificationChannels(
	val id: String,
	val nameResId: Int,
	val importance: Int
) {
	WEBRTC("fm.here.notification.WEBRTC", R.string.notification_channel_webrtc, android.app.NotificationManager.IMPORTANCE_LOW)
}
