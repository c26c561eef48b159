package fm.here.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object HereTheme {
    /**
     * Reads no composition state, so it is marked read-only; it always returns Colors.
     */
    val colors: Colors
        @Composable
        @ReadOnlyComposable
        get() = Colors
}
