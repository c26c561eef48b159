/*
 * Exposes the RoomCallSheet object through a function typed to return Destination.
 */
@file:JvmName("RoomCallSheetKt")

package fm.here.ui.features.room.call

import fm.here.uicore.navigation.Destination

fun RoomCallSheet(): Destination = RoomCallSheet
