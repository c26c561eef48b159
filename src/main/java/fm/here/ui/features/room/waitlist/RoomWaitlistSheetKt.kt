/*
 * Exposes a function that returns the waitlist sheet destination object.
 */
@file:JvmName("RoomWaitlistSheetKt")

package fm.here.ui.features.room.waitlist

import fm.here.uicore.navigation.Destination

@Suppress("ktlint")
fun RoomWaitlistSheet(): Destination = RoomWaitlistSheet
