/*
 * Exposes a function returning the AddPhoneScreen object typed as Destination, visible to Java
 * through the AddPhoneScreenKt class.
 */
@file:JvmName("AddPhoneScreenKt")

package fm.here.ui.features.settings

import fm.here.uicore.navigation.Destination

internal fun AddPhoneScreen(): Destination = AddPhoneScreen
