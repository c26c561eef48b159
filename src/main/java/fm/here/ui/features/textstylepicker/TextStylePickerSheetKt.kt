/*
 * Exposes the picker sheet destination to callers through a function, under a fixed JVM class
 * name.
 */
@file:JvmName("TextStylePickerSheetKt")

package fm.here.ui.features.textstylepicker

import fm.here.uicore.navigation.Destination

public fun TextStylePickerSheet(): Destination = TextStylePickerSheet
