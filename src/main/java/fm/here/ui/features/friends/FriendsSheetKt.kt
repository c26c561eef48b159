/*
 * Returns the single FriendsSheet destination, exposed to Java through the FriendsSheetKt class.
 */
@file:JvmName("FriendsSheetKt")

package fm.here.ui.features.friends

import fm.here.uicore.navigation.Destination

public fun FriendsSheet(): Destination = FriendsSheet
