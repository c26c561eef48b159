/*
 * Field-less serializable class named "Disable Room Notifications"; it encodes as an empty object.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Disable Room Notifications")
class RoomNotificationsMuted
