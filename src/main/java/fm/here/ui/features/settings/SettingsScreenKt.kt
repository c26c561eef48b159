/*
 * Exposes a function returning the SettingsScreen object typed as Destination, visible to Java
 * through the SettingsScreenKt class.
 */
@file:JvmName("SettingsScreenKt")

package fm.here.ui.features.settings

import fm.here.uicore.navigation.Destination

internal fun SettingsScreen(): Destination = SettingsScreen
