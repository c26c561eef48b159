/*
 * Exposes the friend-picking destination through a factory-style function.
 */
@file:JvmName("PickFriendsScreenKt")

package fm.here.ui.features.createroom

import fm.here.uicore.navigation.Destination

fun PickFriendsScreen(): Destination = PickFriendsScreen
