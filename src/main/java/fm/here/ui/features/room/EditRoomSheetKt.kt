/*
 * Provides a call-style function that returns the single EditRoomSheet destination object.
 */
@file:JvmName("EditRoomSheetKt")

package fm.here.ui.features.room

import fm.here.uicore.navigation.Destination

@Suppress("FunctionName")
fun EditRoomSheet(): Destination = EditRoomSheet
