/*
 * Serializable analytics event with no properties, so only its serial name identifies it.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Open Color Picker")
class RoomColorPickerOpened
