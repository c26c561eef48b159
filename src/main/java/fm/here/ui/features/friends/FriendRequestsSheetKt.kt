/*
 * Exposes a function returning the FriendRequestsSheet destination object.
 */
@file:JvmName("FriendRequestsSheetKt")

package fm.here.ui.features.friends

import fm.here.uicore.navigation.Destination

fun FriendRequestsSheet(): Destination = FriendRequestsSheet
