/*
 * Top-level function returning the single FriendsSearchSheet object, callable from Java.
 */
@file:JvmName("FriendsSearchSheetKt")

package fm.here.ui.features.friends.search

import fm.here.uicore.navigation.Destination

fun `FriendsSearchSheet`(): Destination = FriendsSearchSheet
