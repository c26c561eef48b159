/*
 * Returns the CallFriendsSheet destination object from a top-level function with a fixed JVM class
 * name.
 */
@file:JvmName("CallFriendsSheetKt")

package fm.here.ui.features.lobby.call

import fm.here.uicore.navigation.Destination

fun CallFriendsSheet(): Destination = CallFriendsSheet
