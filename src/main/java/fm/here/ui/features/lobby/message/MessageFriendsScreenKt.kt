/*
 * Returns the single MessageFriendsScreen object, exposed on the JVM as MessageFriendsScreenKt.
 */
@file:JvmName("MessageFriendsScreenKt")

package fm.here.ui.features.lobby.message

import fm.here.uicore.navigation.Destination

fun MessageFriendsScreen(): Destination = MessageFriendsScreen
