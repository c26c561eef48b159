/*
 * Holds a composable lambda whose body is empty, so invoking it emits nothing.
 */
package fm.here.design.components.profile

import androidx.compose.runtime.Composable

internal object `ComposableSingletonsUserProfileLayoutKt` {
    internal val emptyContent: @Composable () -> Unit = @Composable {
    }
}
