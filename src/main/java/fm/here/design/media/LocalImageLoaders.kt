/*
 * Supplies ImageLoaders through composition; reading it with no provided value throws
 * IllegalStateException.
 */
package fm.here.design.media

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalImageLoaders: ProvidableCompositionLocal<ImageLoaders> = staticCompositionLocalOf {
    error("Not in a HereTheme")
}
