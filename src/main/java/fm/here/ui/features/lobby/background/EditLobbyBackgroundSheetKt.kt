/*
 * Exposes the destination singleton through a function returning it as a Destination.
 */
@file:JvmName("EditLobbyBackgroundSheetKt")

package fm.here.ui.features.lobby.background

import fm.here.uicore.navigation.Destination

fun EditLobbyBackgroundSheet(): Destination = EditLobbyBackgroundSheet
