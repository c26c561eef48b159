/*
 * Lets InitialScreen() be called like a constructor, returning the singleton.
 */
@file:JvmName("InitialScreenKt")

package fm.here.ui.features.welcome

import fm.here.uicore.navigation.Destination

fun InitialScreen(): Destination {
    return InitialScreen
}
