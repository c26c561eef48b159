/*
 * Exposes the EditProfileSheet singleton through a function that returns it as a Destination.
 */
@file:JvmName("EditProfileSheetKt")

package fm.here.ui.features.profile

import fm.here.uicore.navigation.Destination

fun EditProfileSheet(): Destination = EditProfileSheet
