/*
 * Composition locals for the theme: content color defaults to white, and light mode defaults to
 * off.
 */
@file:JvmName("ColorsKt")

package fm.here.design.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContentColor = compositionLocalOf { ColorPalette.white }
val LocalIsLightMode = staticCompositionLocalOf { false }
