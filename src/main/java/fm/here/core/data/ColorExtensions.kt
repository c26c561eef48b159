/*
 * Converts colors between Compose and API forms through a packed ARGB int value.
 */
package fm.here.core.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import fm.here.api.data.Color as HereColor

public fun Color.toApi(): HereColor =
    HereColor(toArgb())

public fun HereColor.toCore(): Color =
    Color(intValue)
