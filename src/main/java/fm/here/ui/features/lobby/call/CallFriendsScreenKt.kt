/*
 * Exposes the CallFriendsScreen destination object through a top-level function under a fixed JVM
 * class name.
 */
@file:JvmName("CallFriendsScreenKt")

package fm.here.ui.features.lobby.call

import fm.here.uicore.navigation.Destination

fun CallFriendsScreen(): Destination = CallFriendsScreen
