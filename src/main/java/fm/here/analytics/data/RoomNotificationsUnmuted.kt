/*
 * Field-less serializable class named "Enable Room Notifications"; it encodes as an empty object.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Enable Room Notifications")
class RoomNotificationsUnmuted
