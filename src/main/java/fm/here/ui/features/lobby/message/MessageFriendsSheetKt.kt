/*
 * Returns the single MessageFriendsSheet object, exposed on the JVM as MessageFriendsSheetKt.
 */
@file:JvmName("MessageFriendsSheetKt")

package fm.here.ui.features.lobby.message

import fm.here.uicore.navigation.Destination

fun MessageFriendsSheet(): Destination = MessageFriendsSheet
