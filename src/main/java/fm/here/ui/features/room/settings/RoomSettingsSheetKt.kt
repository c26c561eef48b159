/*
 * Exposes the RoomSettingsSheet singleton as a Destination through a factory-style function.
 */
@file:JvmName("RoomSettingsSheetKt")

package fm.here.ui.features.room.settings

import fm.here.uicore.navigation.Destination

public fun RoomSettingsSheet(): Destination {
    return RoomSettingsSheet;
}
