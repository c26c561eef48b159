/*
 * Turns a Compose Size into its width and height as Float strings, width first.
 */
package fm.here.core.features.room.data

import androidx.compose.ui.geometry.Size

internal fun Size.toApi(): List<String> = listOf(
    width.toString(),
    height.toString(),
)
