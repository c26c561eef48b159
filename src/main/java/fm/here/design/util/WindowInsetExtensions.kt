/*
 * Builds insets from the system bars joined with the display cutout, leaving keyboard insets out.
 */
package fm.here.design.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.runtime.Composable

/**
 * A version of [WindowInsets.Companion.safeDrawing] that ignores the IME.
 */
val WindowInsets.Companion.safeDrawingWithoutIme: WindowInsets
    @Composable get() {
        // union takes the larger inset of the two on each side.
        return systemBars.union(displayCutout)
    }
